/*
 * Registers downloaded files with the Android media store, images by a media scan and videos by
 * inserting a row directly.
 */
package com.pelmebex.moment.camera.download;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaHelper {

	 public static void scanMedia(Context context, String filePath) {
	        // A null MIME type array lets the scanner work out the type from the file itself; the
	        // completion callback does nothing.
	        MediaScannerConnection.scanFile(context, new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
	            public void onScanCompleted(String path, Uri uri) {
	            }
	        });
	   }

	    public static void insertVideo(Context context, String path, String mimeType) {
	        File file = new File(path);
	        ContentValues values = new ContentValues(5);
	        long now = System.currentTimeMillis();
	        values.put("title", file.getName());
	        // date_added is stored in seconds, so the millisecond clock is divided by 1000 before
	        // the int cast.
	        values.put("date_added", Integer.valueOf((int)(now / 1000L)));
	        values.put("mime_type", mimeType);
	        values.put("_data", file.getAbsolutePath());
	        values.put("album", "");
	        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	    }
	}
