/*
 * Static helpers for the space left on external storage and for whether this app's process is in
 * the foreground.
 */
package com.pelmebex.moment.camera.download;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.util.List;

public class StorageUtils {
	/**
	 * Free bytes are block size times available blocks, so 4096-byte blocks with 1000 free give
	 * 4096000.
	 */
	public static long availableBytes(){
		StatFs fs =  new StatFs(Environment.getExternalStorageDirectory().getPath());
		long size =fs.getBlockSize();
		long count = fs.getAvailableBlocks();
		return size*count;
	}
	
	/**
	 * Returns false when no running process has this package's name; otherwise it reflects that
	 * process's importance.
	 */
	public static boolean isAppForeground(Context context) {
		boolean result = false;
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	 
	        List<ActivityManager.RunningAppProcessInfo> appsProcView = am.getRunningAppProcesses();
	        for(ActivityManager.RunningAppProcessInfo appProcess : appsProcView){
	        	 Log.d("1111","appProcess.processName ="+appProcess.processName);
	            if(appProcess.processName.equals(context.getPackageName())){
	                result = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	                break;
	            }
	        }
		
		return result;
	}
}
