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
 * Shared wrapper over the current camera's feature handle. loadFeatures must run first, because
 * only isFeatureAvailable checks for null.
 */
public class CameraFeatureManager {
	private static CameraFeatureManager instance;
	private l features;

	private CameraFeatureManager() {
	}

	public static CameraFeatureManager getInstance() {
		if (instance == null) {
			instance = new CameraFeatureManager();
		}
		return instance;
	}

	public void loadFeatures() {
		this.features = GlobalInfo.getInstance().getCurrentCamera().getCameraFeatures();
	}

	/**
	 * A null handle returns true without a call. Every other query here returns false on failure,
	 * so this default runs the other way.
	 */
	public boolean isFeatureAvailable() {
		boolean result = false;
		if (this.features == null)
			result = true;
		else
			try {
				result = this.features.a();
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
	 * The value is passed on unchanged. The method returns false when any caught exception is
	 * thrown.
	 */
	public boolean setZoom(double value) {
		boolean status = false;
		try {
			status = this.features.a(value);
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

	public boolean setFeature(com.icatch.wificam.a.b.d file) {
		boolean status = false;
		try {
			status = this.features.a(file);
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

	public boolean isFeatureEnabled() {
		boolean result = false;
		try {
			result = this.features.f();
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

	// Returns the reported fraction as a whole percentage.
	public int getProgress() {
		double progress = 0.0D;
		try {
			progress = this.features.e();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (aa e) {
			e.printStackTrace();
		}
		// intValue truncates toward zero, so 0.999 gives 99 and 0.5 gives 50. On failure, progress
		// stays 0.0 and 0 is returned. A fraction above 1.0 yields more than 100.
		return new Double(progress * 100.0D).intValue();
	}

	/**
	 * Returns false when the call throws, so "unsupported" and "query failed" look alike.
	 */
	public boolean isFeatureSupported() {
		boolean result = false;
		try {
			result = this.features.d();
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

	public boolean isFeatureActive() {
		boolean result = false;
		try {
			result = this.features.g();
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
	 * Returns null when the call throws.
	 */
	public com.icatch.wificam.a.b.a getFeatureValue() {
		com.icatch.wificam.a.b.a result = null;
		try {
			result = this.features.c();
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
	 * Returns null when the call throws. Callers must check before reading the range.
	 */
	public com.icatch.wificam.a.b.l getFeatureRange() {
		com.icatch.wificam.a.b.l result = null;
		try {
			result = this.features.b();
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
