/*
 * Wraps the current camera's file-playback handle so browsing screens can list files, fetch
 * thumbnails and file info, download, delete, and cancel a download. Every method forwards to one
 * call on the handle. A caught exception becomes false or null after its stack trace is printed.
 * The exception is j in deleteFile, getThumbnail, downloadFile and getFileInfo, which is swallowed
 * without printing.
 */
package com.pelmebex.moment.camera.control;

import android.util.Log;

import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.n;
import com.icatch.wificam.a.a.o;
import com.icatch.wificam.a.a.y;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import java.util.List;

/**
 * Shared wrapper over the current camera's playback handle. loadPlayback must run first, because
 * only cancelDownload checks the handle for null.
 */
public class PlaybackManager {
	private static PlaybackManager instance;
	/**
	 * Null until loadPlayback runs, and replaced on each later call.
	 */
	private com.icatch.wificam.a.f playback;

	private PlaybackManager() {
	}

	public static PlaybackManager getInstance() {
		if (instance == null) {
			instance = new PlaybackManager();
		}
		return instance;
	}

	/**
	 * Reads the handle from the camera that is current at call time, so it must run again after
	 * the current camera changes.
	 */
	public void loadPlayback() {
		this.playback = GlobalInfo.getInstance().getCurrentCamera().getCameraPlayback();
	}

	/**
	 * A null handle returns true without calling through. A thrown exception returns false.
	 */
	public boolean cancelDownload() {
		boolean result = false;

		if (this.playback == null)
			result = true;
		else
			try {
				result = this.playback.a();
			} catch (y e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.c e) {
				e.printStackTrace();
			} catch (j e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.f e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * Returns null on failure, so callers must check for null before iterating the raw List.
	 */
	public List getFileList(com.icatch.wificam.a.b.e param) {
		List result = null;
		try {
			result = this.playback.a(param);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (o e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean deleteFile(com.icatch.wificam.a.b.d file) {
		boolean result = false;
		try {
			result = this.playback.a(file);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j ignored) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The second log line is written only if b returns normally, so a missing end entry in the log
	 * marks a call that threw.
	 */
	public com.icatch.wificam.a.b.f getThumbnail(com.icatch.wificam.a.b.d file) {
		com.icatch.wificam.a.b.f framedata = null;
		try {
			Log.d("1111",
					"start cameraPlayback.getThumbnail(file) cameraPlayback="
							+ this.playback);
			framedata = this.playback.b(file);
			Log.d("1111", "end cameraPlayback.getThumbnail(file)");
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j ignored) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.b e) {
			e.printStackTrace();
		}
		return framedata;
	}

	/**
	 * file and savePath are forwarded unchanged. False covers a refused download and every caught
	 * exception.
	 */
	public boolean downloadFile(com.icatch.wificam.a.b.d file, String savePath) {
		boolean result = false;
		try {
			result = this.playback.a(file, savePath);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j ignored) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same result type and exception set as getThumbnail but calls c instead of b, and
	 * returns null on failure.
	 */
	public com.icatch.wificam.a.b.f getFileInfo(com.icatch.wificam.a.b.d file) {
		com.icatch.wificam.a.b.f fileInfo = null;
		try {
			fileInfo = this.playback.c(file);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j ignored) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.b e) {
			e.printStackTrace();
		}
		return fileInfo;
	}
}
