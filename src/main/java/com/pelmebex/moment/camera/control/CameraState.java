package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.j;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

public class CameraState {
	private static CameraState instance;
	private j state;

	private CameraState() {
	}

	public static CameraState getInstance() {
		if (instance == null) {
			instance = new CameraState();
		}
		return instance;
	}

	/**
	 * Must run after GlobalInfo has a current camera. Until then, isMovieRecording has no handle to
	 * query.
	 */
	public void loadState() {
		this.state = GlobalInfo.getInstance().getCurrentCamera().getCameraState();
	}

	public boolean isMovieRecording() {
		boolean result = false;
		try {
			// A thrown exception leaves the result false.
			result = this.state.a();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		}
		return result;
	}
}
