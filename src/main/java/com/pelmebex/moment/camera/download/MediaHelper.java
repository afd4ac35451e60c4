package com.pelmebex.moment.camera.download;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaHelper {

	 /**
	  * Hands a single path to the media scanner. The completion callback is empty, so the caller
	  * never learns the result.
	  */
	 public static void scanMedia(Context paramContext, String paramString) {
	        MediaScannerConnection.scanFile(paramContext, new String[] { paramString }, null, new MediaScannerConnection.OnScanCompletedListener() {
	            public void onScanCompleted(String path, Uri uri) {
	            }
	        });
	   }

	    public static void insertVideo(Context paramContext, String paramString1, String paramString2) {
	        File localFile = new File(paramString1);
	        ContentValues localContentValues = new ContentValues(5);
	        long l = System.currentTimeMillis();
	        localContentValues.put("title", localFile.getName());
	        // date_added is stored in seconds. For example, 1,700,000,000,123 ms becomes
	        // 1,700,000,000.
	        localContentValues.put("date_added", Integer.valueOf((int)(l / 1000L)));
	        localContentValues.put("mime_type", paramString2);
	        localContentValues.put("_data", localFile.getAbsolutePath());
	        localContentValues.put("album", "");
	        // The row is inserted into the external video table with the file name as title and
	        // the absolute path as _data.
	        paramContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
	    }
	}
