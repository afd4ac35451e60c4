package org.opencv.android;

import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android loader (OpenCV's Android SDK isn't served): initDebug() loads the
 * natives of the served org.bytedeco:opencv package for this machine (x86-64 or Arm64) behind the
 * org.opencv Java API, and answers whether that worked, as the real one does.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            String jniLibrary = Loader.load(opencv_java.class);
            try {
                new Mat().release();
            } catch (UnsatisfiedLinkError e) {
                // A native library binds to one class loader, and Robolectric gives each test set-up
                // a class loader of its own: a later one loads a copy of the library.
                File library = new File(new File(jniLibrary).getParentFile(), System.mapLibraryName("opencv_java"));
                File copy = File.createTempFile("opencv_java", ".so");
                copy.deleteOnExit();
                Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
                new Mat().release();
            }
            return true;
        } catch (Throwable e) {
            Log.e("OpenCV/StaticHelper", "OpenCV error: Cannot load native library", e);
            return false;
        }
    }
}
