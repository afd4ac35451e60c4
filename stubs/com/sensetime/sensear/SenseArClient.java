// Plain stand-in for the SenseTime SenseAR SDK's client description (vendor SDK under licence).
package com.sensetime.sensear;

public class SenseArClient {
    public enum Type {
        Broadcaster
    }
}
