package com.pelmebex.moment.data;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The local photos: the .jpg/.png files of Pictures/Merlin/ and then of Merlin/Merlin/ on external
 * storage, each folder newest first, as the local gallery lists them.
 */
public class PhotoStore {

    public static ArrayList getPhotoPaths() {
        ArrayList paths = new ArrayList();
        String root = Environment.getExternalStorageDirectory().toString();
        addImages(new File(root + "/Pictures/Merlin/"), paths);
        addImages(new File(root + "/Merlin/Merlin/"), paths);
        return paths;
    }

    private static void addImages(File folder, ArrayList paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String path = file.getPath();
            if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".JPG") || path.endsWith(".PNG")) {
                paths.add(path);
            }
        }
    }
}
