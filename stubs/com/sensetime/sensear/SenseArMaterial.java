// Plain stand-in for a material (sticker) of the SenseTime SenseAR SDK (vendor SDK under licence).
package com.sensetime.sensear;

public class SenseArMaterial {
    public String id;
}
