package com.pelmebex.moment.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names new pictures (edited photos) in the app's picture folder, the one the local gallery lists. */
public class ImageFileFactory {
    public static File createImageFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Merlin");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
        }
        return file;
    }
}
