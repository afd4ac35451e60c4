// Plain stand-in for the FaceUnity Nama SDK's JNI wrapper (native vendor SDK under licence, not
// rebuilt). Its licence stays in force: setup never succeeds.
package com.faceunity.wrapper;

public class faceunity {
    /** Returns 0: not set up. */
    public static int fuSetup(byte[] bundle, byte[] arData, byte[] authData) {
        return 0;
    }
}
