/*
 * Wraps the current camera's control handle and properties object behind one shared instance, so
 * screens can trigger capture, recording and listener changes through plain boolean calls.
 * loadCameraHandles copies both from GlobalInfo's current camera and must run before any other
 * method, because every action dereferences control without a null check. Each action forwards to
 * one call on control. If that call throws one of the caught types, the method prints the stack
 * trace and returns false, so callers see only success or failure.
 */
package com.pelmebex.moment.camera.control;

import android.util.Log;

import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.k;
import com.icatch.wificam.a.a.l;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.a_2;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

public class CameraController {
	/**
	 * Created lazily by getInstance on first use and kept for the life of the process.
	 */
	private static CameraController instance;
	private com.icatch.wificam.a.c control;
	/**
	 * Public and assigned only in loadCameraHandles, so it stays null until that method runs.
	 */
	public a_2 properties;

	private CameraController() {
	}

	public static CameraController getInstance() {
		if (instance == null)
			instance = new CameraController();
		return instance;
	}

	/**
	 * Reads the handles at call time. If the current camera changes afterwards, this must run
	 * again or the old handles stay in use.
	 */
	public void loadCameraHandles() {
		Log.d("1111",
				"GlobalInfo.getInstance().getCurrentCamera() ="
						+ GlobalInfo.getInstance().getCurrentCamera());
		this.control = GlobalInfo.getInstance().getCurrentCamera().getCameraControl();
		this.properties = GlobalInfo.getInstance().getCurrentCamera().getCameraProperties();
	}

	/**
	 * The result starts as false, so a false reply from the call and a caught exception both
	 * return false.
	 */
	public boolean capturePhoto() {
		boolean status = false;
		try {
			status = this.control.h();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.d e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean stopTimeLapse() {
		boolean status = false;
		try {
			status = this.control.b();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Same handling as capturePhoto, but forwards to control.i rather than control.h.
	 */
	public boolean capturePhotoWithDelay() {
		boolean status = false;
		try {
			status = this.control.i();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.d e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean startMovieRecord() {
		boolean result = false;
		try {
			result = this.control.f();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean stopMovieRecord() {
		boolean result = false;
		try {
			result = this.control.g();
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
	 * removeEventListener, addEventListener, addPropertyListener and removePropertyListener pass id
	 * and listener through unchanged and return false when the call throws.
	 */
	public boolean removeEventListener(int id, com.icatch.wificam.a.e listener) {
		boolean result = false;
		try {
			result = this.control.b(id, listener);
		} catch (l e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean addEventListener(int id, com.icatch.wificam.a.e listener) {
		boolean result = false;
		try {
			result = this.control.a(id, listener);
		} catch (k e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean addPropertyListener(int id, com.icatch.wificam.a.e listener) {
		boolean status = false;
		try {
			status = this.control.c(id, listener);
		} catch (k e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean removePropertyListener(int id, com.icatch.wificam.a.e listener) {
		boolean result = false;
		try {
			result = this.control.d(id, listener);
		} catch (l e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}
}
