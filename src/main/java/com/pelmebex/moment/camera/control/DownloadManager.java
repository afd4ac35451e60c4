/*
 * Runs the preview-stream operations the app needs: starting a preview in one of two parameter
 * forms, stopping it, and reading codec, frame size and audio details. The caller supplies the
 * stream on every call, so one instance can serve several streams. The readers fall back to 0,
 * false or null when a caught exception occurs. Both start methods report a three-way Status
 * instead of a boolean.
 */
package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ab;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.j;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.settings.Status;

/**
 * Holds no handle of its own. Each method acts on the preview stream passed in and never keeps
 * it.
 */
public class DownloadManager {
	private static DownloadManager instance;

	/**
	 * No private constructor is declared, so the default public one also allows other instances,
	 * which all behave the same.
	 */
	public static DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	/**
	 * False here means the stop call returned false or threw one of the three caught types.
	 */
	public boolean stopPreview(com.icatch.wificam.a.g stream) {
		boolean result = false;
		try {
			result = stream.a();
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
	 * Returns 0 on failure, which cannot be told apart from a real codec of 0.
	 */
	public int getCodec(com.icatch.wificam.a.g stream) {
		int result = 0;
		try {
			// stream.b() is fetched again in each of the three reader methods. Values read in
			// separate calls may therefore come from different moments.
			result = stream.b().b();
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
	 * Returns 0 on failure.
	 */
	public int getVideoHeight(com.icatch.wificam.a.g stream) {
		int result = 0;
		try {
			result = stream.b().d();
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
	 * Returns 0 on failure, like getVideoHeight, so a caller computing an aspect ratio from these
	 * two must guard against dividing by 0.
	 */
	public int getVideoWidth(com.icatch.wificam.a.g stream) {
		int result = 0;
		try {
			result = stream.b().c();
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
	 * Returns null when a caught exception occurs, so the result must be checked before use.
	 */
	public com.icatch.wificam.a.b.a getAudioFormat(com.icatch.wificam.a.g stream) {
		com.icatch.wificam.a.b.a result = null;
		try {
			result = stream.c();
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

	public boolean hasAudio(com.icatch.wificam.a.g stream) {
		boolean result = false;
		try {
			result = stream.d();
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
	 * The outcomes map as follows. If the call returns true, the result is NORMAL. If it returns
	 * false or throws y, c, j or h, the result is FALSE. Only ab gives ABNORMAL, which lets
	 * callers tell that failure apart. GlobalInfo.isRecording is read at call time and passed as
	 * the third argument.
	 */
	public Status startCustomPreview(com.icatch.wificam.a.g stream, com.icatch.wificam.a.b.b param, j mode) {
		Status status = Status.FALSE;
		try {
			if (stream.a(param, mode, GlobalInfo.isRecording))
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
	 * Uses the same status mapping as startCustomPreview.
	 */
	public Status startPreview(com.icatch.wificam.a.g stream, com.icatch.wificam.a.b.h param, j mode) {
		Status status = Status.FALSE;
		try {
			// param's declared type chooses the overload of stream.a at compile time, so this
			// reaches a different call than startCustomPreview with the same mode and recording
			// flag.
			if (stream.a(param, mode, GlobalInfo.isRecording))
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
