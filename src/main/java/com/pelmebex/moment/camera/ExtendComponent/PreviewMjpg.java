/*
 * Shows a camera's live preview stream on a surface. startPreview sizes a pixel array and a bitmap
 * from the stream's video size. A render thread then reads each frame into that array, hands it to
 * an optional follow tracker, copies it into the bitmap and draws it over the whole view, while an
 * optional audio thread plays the same stream's audio through an AudioTrack. The render thread
 * starts only once startPreview has run and the surface exists, whichever comes last.
 * surfaceDestroyed calls stopPreview, which joins both threads, recycles the bitmap and clears the
 * initialized flag.
 */
package com.pelmebex.moment.camera.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ad;
import com.icatch.wificam.a.a.ag;
import com.icatch.wificam.a.a.h;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.f;
import com.icatch.wificam.a.g;
import com.pelmebex.moment.camera.control.DownloadManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.flycontrol.DroneFollowTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PreviewMjpg extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	private AudioTrack audioTrack;

	private PreviewRenderThread renderThread;
	private PreviewAudioThread audioThread;

	private Bitmap frameBitmap;
	private byte[] pixelData;
	private ByteBuffer previewBuffer;
	private Rect viewRect;
	private int previewWidth;
	private int previewHeight;
	private DroneFollowTracker followTracker;

	private g stream;
	private DownloadManager helper = DownloadManager.getInstance();
	private CameraManager camera;
	/**
	 * Set and cleared by the surface callbacks; startPreview reads it to decide whether the render
	 * thread can start right away.
	 */
	private boolean hasSurface = false;
	/**
	 * True once initBuffers has sized the buffers; stopPreview clears it so the next startPreview
	 * reads the video size again.
	 */
	private boolean initialized = false;

	public PreviewMjpg(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("1111", "call PreviewMjpg()");
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * When set, the render thread saves the next frame it manages to draw and then clears the
	 * flag, so one request gives one file.
	 */
	boolean saveNextFrame = false;
	/**
	 * Suffix of the next snapshot file: the first save writes test0.jpg and the next writes
	 * test1.jpg. It advances even when the write fails.
	 */
	int snapshotIndex = 0;

	/**
	 * Writes the bitmap as a JPEG at quality 100 into the fixed TrackTest folder, creating that
	 * folder first; I/O errors are only printed.
	 */
	private void saveSnapshot(Bitmap bmp) {
		File imgDir = new File("/sdcard/TrackTest");
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}
		File imgFile = new File("/sdcard/TrackTest/test"
				+ Integer.toString(snapshotIndex) + ".jpg"); // 截图文件名称
		FileOutputStream fileStream = null;
		BufferedOutputStream bufferedStream;
		try {
			fileStream = new FileOutputStream(imgFile);
			bufferedStream = new BufferedOutputStream(fileStream);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bufferedStream);
			bufferedStream.flush();
			bufferedStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.snapshotIndex++;
	}

	/**
	 * Needs this.camera to be set, because it reads the video size from that camera's preview
	 * control. Four bytes per pixel match ARGB_8888, so a 640x480 stream needs 1,228,800 bytes.
	 * The bitmap is made only when it is null; stopPreview recycles and nulls it, so each restart
	 * gets a bitmap sized to the current stream.
	 */
	private void initBuffers() {
		previewWidth = helper.getVideoWidth(this.camera
				.getPreviewControl());
		previewHeight = helper.getVideoHeight(this.camera
				.getPreviewControl());
		pixelData = new byte[previewWidth * previewHeight * 4];
		// previewBuffer wraps this same array, so the bytes placed in pixelData are what the
		// tracker and copyPixelsFromBuffer read.
		previewBuffer = ByteBuffer.wrap(pixelData);
		if (frameBitmap == null) {
			frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
					Bitmap.Config.ARGB_8888);
		}
		viewRect = new Rect(0, 0, previewWidth, previewHeight);
		initialized = true;
		stream = this.camera.getPreviewControl();
	}

	/**
	 * The render thread starts here only if the surface already exists; otherwise surfaceCreated
	 * starts it. The audio thread starts only when hasAudio is true for the stream and no
	 * recording is running.
	 */
	public void startPreview(CameraManager camera) {
		// This field is stored before initBuffers runs, because initBuffers reads the preview
		// control through it.
		this.camera = camera;
		if (!initialized) {
			initBuffers();
		}
		// A thread that has already been created is reused, so repeated calls never start a second
		// renderer.
		if (renderThread == null) {
			renderThread = new PreviewRenderThread();
			Log.d("1111", "PreviewMjpg: hasSurface =" + hasSurface);
			if (hasSurface) {
				renderThread.start();
			}
		}

		// The audio check runs on every call, so audio that was skipped while recording starts on
		// a later call once recording has ended.
		if (helper.hasAudio(camera.getPreviewControl())
				&& !GlobalInfo.isRecording) {
			if (audioThread == null) {
				audioThread = new PreviewAudioThread();
				audioThread.start();
			}
		}
	}

	/**
	 * Each stopThread joins its thread before the field is nulled. As a result, the bitmap is
	 * recycled only after the render loop can no longer copy into it or draw it. Joining a thread
	 * that was never started returns at once.
	 */
	public boolean stopPreview() {
		if (renderThread != null) {
			renderThread.stopThread();
			renderThread = null;
		}
		if (audioThread != null) {
			audioThread.stopThread();
			audioThread = null;
		}
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		// Forces initBuffers on the next startPreview, which rebuilds the bitmap that is now null.
		initialized = false;
		return true;
	}

	private class PreviewRenderThread extends Thread {
		/**
		 * Volatile so the loop sees a stop set from the caller's thread. stopThread then blocks
		 * until run returns and ignores any interruption.
		 */
		private volatile boolean stopRequested = false;

		public void stopThread() {
			stopRequested = true;
			try {
				join();
			} catch (InterruptedException e) {

			}
		}

		public void run() {
			boolean ret;
			SurfaceHolder localSurfaceHolder = PreviewMjpg.this.surfaceHolder;
			// Its capacity equals the length of pixelData: four bytes per pixel.
			f frameData = new f(previewWidth * previewHeight
					* 4);
			frameData.a(pixelData);

			// An ad exception counts as no frame, and the loop reads again. Every other caught
			// exception ends the thread, and no more frames are drawn until stopPreview and
			// startPreview create a new one.
			while (false == stopRequested) {
				try {
					ret = stream.a(frameData);
				} catch (y e1) {
					e1.printStackTrace();
					break;
				} catch (com.icatch.wificam.a.a.b e1) {
					e1.printStackTrace();
					break;
				} catch (com.icatch.wificam.a.a.c e1) {
					e1.printStackTrace();
					break;
				} catch (j e1) {
					e1.printStackTrace();
					break;
				} catch (ad e1) {
					e1.printStackTrace();
					ret = false;
				} catch (aa e1) {
					e1.printStackTrace();
					break;
				} catch (h e1) {
					e1.printStackTrace();
					break;
				} catch (ag e1) {
					e1.printStackTrace();
					break;
				}

				// Only a successful read whose frameData.b() is nonzero reaches the drawing code;
				// any other result goes straight on to the next read.
				if (ret) {
					if ((null == frameData) || (0 == frameData.b())) {
						continue;
					}

					// update preview screen
					previewBuffer.rewind();
					// The rewind above sets the position back to zero for this frame. The tracker
					// sees the raw frame on this thread before the frame is drawn, so slow
					// tracking slows the preview rate.
					if (followTracker != null) {
						followTracker.onFrameCaptured(previewBuffer,
								pixelData.length, 720, 720, 400);
					}
					frameBitmap.copyPixelsFromBuffer(previewBuffer);
					// lockCanvas returns null when no surface is available. The frame is then
					// dropped, and a pending snapshot waits for a frame that does get drawn.
					Canvas canvas = localSurfaceHolder.lockCanvas();
					if (canvas != null) {
						int w = getWidth();
						int h = getHeight();
						// Rebuilt from the view size on every frame and used as the whole
						// destination, so the bitmap is stretched to fill the view without keeping
						// its aspect ratio.
						viewRect = new Rect(0, 0, w, h);
						canvas.drawBitmap(frameBitmap, null, viewRect, null);
						localSurfaceHolder.unlockCanvasAndPost(canvas);
						// The snapshot is saved after posting, from the same bitmap that was just
						// drawn.
						if (saveNextFrame) {
							saveNextFrame = false;
							saveSnapshot(frameBitmap);
						}
					}
				}
			}
		}
	}

	/**
	 * Plays the stream's audio. audioInfo.a() is used as the sample rate; audioInfo.c() equal to 2
	 * selects stereo, anything else mono; audioInfo.b() equal to 16 selects 16-bit PCM, anything
	 * else 8-bit.
	 */
	private class PreviewAudioThread extends Thread {
		private volatile boolean stopRequested = false;

		public void stopThread() {
			stopRequested = true;
			try {
				join();
			} catch (InterruptedException e) {

			}
		}

		public void run() {
			boolean ret;
			int streamType = AudioManager.STREAM_MUSIC;
			int sampleRateHz;
			int configuration;
			int audioFormat;

			com.icatch.wificam.a.b.a audioInfo = helper.getAudioFormat(stream);
			sampleRateHz = audioInfo.a();
			if (audioInfo.c() == 2) {
				configuration = AudioFormat.CHANNEL_OUT_STEREO;
			} else {
				configuration = AudioFormat.CHANNEL_OUT_MONO;
			}

			if (audioInfo.b() == 16) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} else {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			}

			int minBufSize = AudioTrack.getMinBufferSize(sampleRateHz,
					configuration, audioFormat);

			// The track gets only the minimum buffer and runs in streaming mode, so write blocks
			// until the track has room, which paces the read loop.
			audioTrack = new AudioTrack(streamType, sampleRateHz, configuration,
					audioFormat, minBufSize, AudioTrack.MODE_STREAM);

			audioTrack.play();

			// Reads go into a fixed array of 51,200 bytes.
			int maxAudioFrameSize = 50 * 1024;
			byte[] audioData = new byte[maxAudioFrameSize];
			f audioFrameData = new f(maxAudioFrameSize);
			audioFrameData.a(audioData);

			// The ad and com.icatch.wificam.a.a.a exceptions skip the write and read again. The
			// others end the loop, so the track is still stopped and released.
			while (false == stopRequested) {
				try {
					ret = stream.b(audioFrameData);
				} catch (y e1) {
					e1.printStackTrace();
					break;
				} catch (com.icatch.wificam.a.a.b e1) {
					e1.printStackTrace();
					break;
				} catch (com.icatch.wificam.a.a.c e1) {
					e1.printStackTrace();
					break;
				} catch (j e1) {
					e1.printStackTrace();
					break;
				} catch (ad e1) {
					e1.printStackTrace();
					ret = false;
				} catch (aa e1) {
					e1.printStackTrace();
					break;
				} catch (h e1) {
					e1.printStackTrace();
					break;
				} catch (com.icatch.wificam.a.a.a e1) {
					e1.printStackTrace();
					ret = false;
				}

				if (ret) {
					audioTrack.write(audioFrameData.a(), 0,
							audioFrameData.b());
				}
			}
			audioTrack.stop();
			audioTrack.release();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("1111", "PreviewMjpg: surfaceCreated hasSurface =" + hasSurface);
		hasSurface = true;
		if (renderThread != null) {
			if (!renderThread.isAlive()) {
				renderThread.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d("1111", "PreviewMjpg: surfacesurfaceDestroyedCreated hasSurface =" + hasSurface);
		hasSurface = false;
		stopPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	
	/**
	 * The render thread reads this on every frame; null turns tracking off.
	 */
	public void setFollowTracker(DroneFollowTracker followTracker) {
		this.followTracker = followTracker;
	}
}
