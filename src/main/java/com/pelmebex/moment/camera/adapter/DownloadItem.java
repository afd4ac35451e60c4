/*
 * Holds a download's file name, fixed at construction, and a progress value that stays 0 until
 * setProgress changes it.
 */
package com.pelmebex.moment.camera.adapter;

public class DownloadItem {
	private String fileName;
	private int progress;
	
	public DownloadItem(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public int getProgress() {
		return progress;
	}

}
