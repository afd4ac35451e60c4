package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ab;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.j;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.settings.Status;

/**
 * Holds no handle of its own. Each method acts on the download object passed in and never keeps
 * it.
 */
public class DownloadManager {
	private static DownloadManager instance;

	public static DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	public boolean isDownloadReady(com.icatch.wificam.a.g download) {
		boolean result = false;
		try {
			result = download.a();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 on failure, which cannot be told apart from a real status of 0.
	 */
	public int getDownloadStatus(com.icatch.wificam.a.g download) {
		int result = 0;
		try {
			// download.b() is fetched again in each of the three reader methods. Values read in
			// separate calls may therefore come from different moments.
			result = download.b().b();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 on failure. A caller computing progress from this and getDownloadCount must guard
	 * against a count of 0.
	 */
	public int getDownloadedCount(com.icatch.wificam.a.g download) {
		int result = 0;
		try {
			result = download.b().d();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getDownloadCount(com.icatch.wificam.a.g download) {
		int result = 0;
		try {
			result = download.b().c();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the call throws.
	 */
	public com.icatch.wificam.a.b.a getDownloadInfo(com.icatch.wificam.a.g download) {
		com.icatch.wificam.a.b.a result = null;
		try {
			result = download.c();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isDownloadPaused(com.icatch.wificam.a.g download) {
		boolean result = false;
		try {
			result = download.d();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * There are three outcomes. NORMAL is returned when the call returns true. ABNORMAL is
	 * returned only when exception ab is thrown. FALSE is returned when the call returns false or
	 * throws anything else.
	 */
	public Status startDownload(com.icatch.wificam.a.g download, com.icatch.wificam.a.b.b item, j options) {
		Status status = Status.FALSE;
		try {
			// GlobalInfo.isRecording is read at the moment of the call and passed as the last
			// argument.
			if (download.a(item, options, GlobalInfo.isRecording))
				status = Status.NORMAL;
			else
				status = Status.FALSE;
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.h e) {
			e.printStackTrace();
		} catch (ab e) {
			status = Status.ABNORMAL;
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Uses the same status mapping as startDownload, for a thumbnail item.
	 */
	public Status startThumbnailDownload(com.icatch.wificam.a.g download, com.icatch.wificam.a.b.h item, j options) {
		Status status = Status.FALSE;
		try {
			if (download.a(item, options, GlobalInfo.isRecording))
				status = Status.NORMAL;
			else
				status = Status.FALSE;
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.h e) {
			e.printStackTrace();
		} catch (ab e) {
			status = Status.ABNORMAL;
			e.printStackTrace();
		}
		return status;
	}
}
