/*
 * Gives playback screens one shared point for controlling a video on the camera: start a file,
 * pause, resume, seek and stop, plus queries for duration, audio and formats. Each method forwards
 * to a single call on the handle loaded from GlobalInfo's current camera. When that call throws a
 * caught exception, the method prints the stack trace and returns a neutral value: false, 0 or
 * null. Nothing here tracks whether playback is running, so the order of start, pause, resume and
 * stop is left to callers.
 */
package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.n;
import com.icatch.wificam.a.a.s;
import com.icatch.wificam.a.a.w;
import com.icatch.wificam.a.a.x;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.l;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

/**
 * Shared wrapper over the current camera's video playback handle. loadVideoPlayback must run
 * first, because only stopPlayback checks for null.
 */
public class CameraFeatureManager {
	private static CameraFeatureManager instance;
	/**
	 * Replaced on each loadVideoPlayback call and null until the first one.
	 */
	private l videoPlayback;

	private CameraFeatureManager() {
	}

	public static CameraFeatureManager getInstance() {
		if (instance == null) {
			instance = new CameraFeatureManager();
		}
		return instance;
	}

	/**
	 * Takes the handle from whichever camera is current at call time, so call it again after the
	 * current camera changes.
	 */
	public void loadVideoPlayback() {
		this.videoPlayback = GlobalInfo.getInstance().getCurrentCamera().getVideoPlayback();
	}

	/**
	 * With no handle loaded there is nothing to stop, so this reports success. With a handle,
	 * false means the call returned false or threw.
	 */
	public boolean stopPlayback() {
		boolean result = false;
		if (this.videoPlayback == null)
			result = true;
		else
			try {
				result = this.videoPlayback.a();
			} catch (y e) {
				e.printStackTrace();
			} catch (com.icatch.wificam.a.a.c e) {
				e.printStackTrace();
			} catch (j e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * seconds is forwarded unchanged. Without a loaded handle this throws NullPointerException,
	 * which none of the catches handle.
	 */
	public boolean seek(double seconds) {
		boolean status = false;
		try {
			status = this.videoPlayback.a(seconds);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (x e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * The file is forwarded as given. False covers both a refused start and any of the four caught
	 * exceptions.
	 */
	public boolean startPlayback(com.icatch.wificam.a.b.d file) {
		boolean status = false;
		try {
			status = this.videoPlayback.a(file);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (n e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Pause and resume each catch one type the other does not: s here and w in resumePlayback.
	 */
	public boolean pausePlayback() {
		boolean result = false;
		try {
			result = this.videoPlayback.f();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (s e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	// Returns the video's length in hundredths of a second.
	public int getDuration() {
		double seconds = 0.0D;
		try {
			seconds = this.videoPlayback.e();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		// intValue truncates toward zero, so 9.999 s gives 999 and 0.5 s gives 50. On failure,
		// seconds stays 0.0 and 0 is returned.
		return new Double(seconds * 100.0D).intValue();
	}

	/**
	 * Returns false when the call throws, so "no audio" and "query failed" look alike.
	 */
	public boolean hasAudio() {
		boolean result = false;
		try {
			result = this.videoPlayback.d();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean resumePlayback() {
		boolean result = false;
		try {
			result = this.videoPlayback.g();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (w e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Also returns null on failure, so callers must check it just as they check getVideoFormat's
	 * result.
	 */
	public com.icatch.wificam.a.b.a getAudioFormat() {
		com.icatch.wificam.a.b.a result = null;
		try {
			result = this.videoPlayback.c();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the call throws. Callers must check before reading the format.
	 */
	public com.icatch.wificam.a.b.l getVideoFormat() {
		com.icatch.wificam.a.b.l result = null;
		try {
			result = this.videoPlayback.b();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		return result;
	}
}
