/*
 * Plays back a video from the camera on a surface. startPreview waits for the playback frame size
 * and builds a pixel array and a bitmap. A render thread then reads frames from the playback
 * object, draws each into a rect from ViewportUtil.letterboxRect and reports progress, while an
 * audio thread plays the playback's audio through an AudioTrack. The outer stopRequested flag
 * links the render thread to a layout listener: once rendering has stopped, layout changes redraw
 * the last kept frame. stopPreview joins both threads and unregisters the surface callbacks, which
 * initFrameBuffers registers again on each successful start.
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
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ad;
import com.icatch.wificam.a.a.ag;
import com.icatch.wificam.a.a.h;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.t;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.b.f;
import com.icatch.wificam.a.l;
import com.pelmebex.moment.camera.control.CameraFeatureManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.control2.ViewportUtil;

import java.nio.ByteBuffer;

public class VideoPbMjpg extends SurfaceView implements SurfaceHolder.Callback {
	private Bitmap frameBitmap;
	private SurfaceHolder surfaceHolder;
	private Rect viewRect;
	private VideoPbRenderThread renderThread;
    private VideoPbAudioThread audioThread;
    private byte[] pixelData;
	private ByteBuffer frameBuffer;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Taken from the camera on each startPreview; both threads read from it.
	 */
	private l videoPlayback;
	/**
	 * Supplies the playback frame size and the audio format.
	 */
	private CameraFeatureManager helper = CameraFeatureManager.getInstance();
	private AudioTrack audioTrack;
	private ProgressListener progressListener;
	public final int streamType = 1;
	private boolean surfaceReady = false;
	private boolean initialized = false;
	/**
	 * Shared by the render thread and the layout listener. The render thread's constructor clears
	 * it and its stopThread sets it, so a value of true means rendering has stopped. The audio
	 * thread keeps a separate flag of its own.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * The view size at the render thread's last size-driven redraw. initFrameBuffers resets both
	 * values to zero, so the first pass of the loop redraws.
	 */
	private int lastWidth;
	private int lastHeight;
	
	/**
	 * The render thread calls this listener after every drawn frame without a null check, so it
	 * has to be set before startPreview.
	 */
	public void setProgressListener(ProgressListener progressListener)
	{
	this.progressListener = progressListener;
	}

	/**
	 * Receives the double from videoFrameData.c() for each drawn frame.
	 */
	public static interface ProgressListener {
        void onProgress(double progress);
    }

	public VideoPbMjpg(Context context, AttributeSet attrs) {
		super(context, attrs);
		// stopRequested starts false, so nothing is redrawn before the first startPreview has
		// built the bitmap and the holder.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {
		    	if (stopRequested) {
		    		// If renderThread is not active refresh the screen
		    		redrawFrame();
		    	}
		    }							        
		});
	}
	
	/**
	 * Gives up with false and builds no buffers when either dimension is still zero after the
	 * wait; a width that is known while the height is still zero also fails. It also clears
	 * stopRequested.
	 */
	private boolean initFrameBuffers() {
		frameWidth = 0;
		frameHeight = 0;
		stopRequested = false;
		long start = System.currentTimeMillis();
		// wait up to 2 seconds for the playback frame size to become known
		while(frameWidth == 0 || frameHeight == 0) {
		    // The values from getVideoFormat().c() and getVideoFormat().d() are used as the frame
		    // width and height.
		    frameWidth = helper.getVideoFormat().c();
		    frameHeight = helper.getVideoFormat().d();
		    try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		    // Checked after the sleep, so the wait can run up to one 33 ms step past 2000 ms.
		    if (System.currentTimeMillis() - start > 2000) break;
		}
		if (frameWidth == 0 || frameHeight == 0) {
		    return false;
		}
        // Four bytes per pixel match ARGB_8888, so a 1280x720 frame needs 3,686,400 bytes.
        // frameBuffer wraps the same array, so the bytes placed in pixelData are what
        // copyPixelsFromBuffer reads.
        pixelData = new byte[frameWidth * frameHeight * 4];		
        frameBuffer = ByteBuffer.wrap(pixelData);
        frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		viewRect = new Rect(0, 0, frameWidth, frameHeight);
		// Surface callbacks are registered here rather than in the constructor, so surfaceReady
		// only follows surface events that happen after the first successful start.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		initialized = true;
		lastWidth = 0;
		lastHeight = 0;
		return true;
	}
	

	/**
	 * Joining the render thread sets stopRequested, which lets the layout listener redraw, and the
	 * bitmap is kept for those redraws. Clearing initialized makes the next start wait for the
	 * frame size again and rebuild the buffers.
	 */
	public boolean stopPreview() {
		Log.d("1111", "stop preview");
		if (renderThread != null) {
			renderThread.stopThread();
			renderThread = null;
		}
		if (audioThread!=null) {
            audioThread.stopThread();
            audioThread = null;
        }
		
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		}

		initialized = false;
		Log.d("1111", "end preview");
		return true;
	}
	
	/**
	 * Returns false and starts nothing when the frame size never arrives. The audio thread starts
	 * even without a surface and ends at once when there is no audio.
	 */
	public boolean startPreview(CameraManager camera, Handler handler) {
		Log.d("1111", "start preview   hasInit =" + initialized);
		this.videoPlayback = camera.getVideoPlayback();
	    if (initialized || initFrameBuffers()) {
	    	if (renderThread == null) {
	    		Log.d("1111", "mySurfaceViewThread == null) start new VideoThread!");
	    		renderThread = new VideoPbRenderThread();
	    		// Without a surface the thread is only created, and surfaceCreated starts it.
	    		if (surfaceReady) {
	    			renderThread.start();
	    		}
			}	    		
			if (audioThread==null) {
                audioThread = new VideoPbAudioThread();
                audioThread.start();
            }
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Only clears surfaceReady. A thread that is already running keeps drawing, but a thread
	 * created by a later startPreview waits for surfaceCreated.
	 */
	public void pauseRendering(){
		surfaceReady = false;
	}
	
	public void redrawFrame() {
		SurfaceHolder localSurfaceHolder = surfaceHolder;
		frameBitmap.getByteCount();
		if (frameBitmap != null) {
            Canvas canvas = localSurfaceHolder.lockCanvas();
            // A destroyed surface gives no canvas, and there is nothing to redraw on.
            if (canvas == null) {
                return;
            }
            viewRect = ViewportUtil.letterboxRect(frameWidth, frameHeight, getWidth(), getHeight());
            canvas.drawBitmap(frameBitmap, null, viewRect, null);
            localSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Redraws the kept bitmap to fit the new surface size, so a resize shows the last frame
	 * without waiting for the next one.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("1111", " surfaceChanged");
		if(frameBitmap != null) {
            Canvas canvas = holder.lockCanvas();
            viewRect = ViewportUtil.letterboxRect(frameWidth, frameHeight, getWidth(), getHeight());
            canvas.drawBitmap(frameBitmap, null, viewRect, null);
            holder.unlockCanvasAndPost(canvas);    
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("1111", "surfaceCreated");
		// A render thread that was created before the surface existed is started here.
		surfaceReady = true;
		if(renderThread != null){
			Log.d("1111", "surfaceCreated start mySurfaceViewThread");
			if(!renderThread.isAlive()){
				Log.d("1111", "surfaceCreated mySurfaceViewThread.isAlive() == false");
				renderThread.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stopPreview also removes this callback, so later surface events are ignored until a new
		// startPreview registers it again.
		surfaceReady = false;
		stopPreview();
	}
	
	private class VideoPbRenderThread extends Thread {
		
		/**
		 * Clearing the shared flag here lets the loop run and stops the layout listener's redraws.
		 */
		VideoPbRenderThread() {
			stopRequested = false;
		}
		
		public void stopThread() {
			stopRequested = true;
			try {
				join();
			} catch (InterruptedException e) {

			}
		}
		
		public void run() {
			SurfaceHolder localSurfaceHolder = surfaceHolder;
			f videoFrameData = new f(frameWidth * frameHeight * 4);
			videoFrameData.a(pixelData);
			boolean ret;
			System.currentTimeMillis();
			while (false == stopRequested) {
				// When the view size changes, the last frame is redrawn at once to fit it. For
				// example, on the first pass lastWidth is 0, so a 1080x1920 view triggers a redraw
				// and its size is stored.
				if ((lastWidth != VideoPbMjpg.this.getWidth()) || (lastHeight != VideoPbMjpg.this.getHeight())) {
	            	if ((VideoPbMjpg.this.getWidth() > 0) || (VideoPbMjpg.this.getHeight() > 0)) {
    				    lastWidth = VideoPbMjpg.this.getWidth();
    				    lastHeight = VideoPbMjpg.this.getHeight();
                        if(frameBitmap != null) {
                            Canvas canvas = localSurfaceHolder.lockCanvas();
                            viewRect = ViewportUtil.letterboxRect(frameWidth, frameHeight, getWidth(), getHeight());
                            canvas.drawBitmap(frameBitmap, null, viewRect, null);
                            localSurfaceHolder.unlockCanvasAndPost(canvas);    
                        }
	            	}
				}

				// ad and t exceptions count as no frame, and the loop reads again. Every other
				// caught exception returns from run, which skips the final log line while the
				// audio thread keeps running.
				try {
					ret = videoPlayback.a(videoFrameData);
				} catch (y e) {
					e.printStackTrace();
					return;
				} catch (com.icatch.wificam.a.a.b e) {
					e.printStackTrace();
					return;
				} catch (com.icatch.wificam.a.a.c e) {
					e.printStackTrace();
					return;
				} catch (j e) {
					e.printStackTrace();
					return;
				} catch (ad e) {
					e.printStackTrace();
					ret = false;
				} catch (aa e) {
					e.printStackTrace();
					return;
				} catch (h e) {
					e.printStackTrace();
					return;
				} catch (ag e) {
					e.printStackTrace();
					return;
				} catch (t e) {
					e.printStackTrace();
					ret = false;
				}
				
                if(ret){
                	if (videoFrameData==null) {
                		Log.e("Preview", "break");
						continue;
					}
                    // update video screen
                    frameBuffer.rewind();
                        // The rewind above sets the position back to zero, so each copy reads the
                        // whole frame from the start of pixelData.
                        frameBitmap.copyPixelsFromBuffer(frameBuffer);
                    
                  Canvas canvas = localSurfaceHolder.lockCanvas();
                  viewRect = ViewportUtil.letterboxRect(frameWidth, frameHeight, getWidth(), getHeight());
                  canvas.drawBitmap(frameBitmap, null, viewRect, null);                    
                  localSurfaceHolder.unlockCanvasAndPost(canvas);
                  // Called on this background thread after each frame is posted, so the listener
                  // has to hand any view updates to the main thread.
                  progressListener.onProgress(videoFrameData.c());
                }
			}
			Log.d("1111", "stop video thread");
		}
	}

    /**
     * Uses its own stop flag, separate from the outer one. audioInfo.c() equal to 2 gives stereo
     * and audioInfo.b() equal to 16 gives 16-bit PCM; anything else gives mono and 8-bit.
     */
    private class VideoPbAudioThread extends Thread {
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
            int streamType=AudioManager.STREAM_MUSIC;
            int sampleRateHz;
            int configuration;
            int audioFormat;

            // With no audio the thread ends at once. The field stays set until stopPreview joins
            // it, so no second audio thread is created in the meantime.
            if (!helper.hasAudio())
                return;
            
            com.icatch.wificam.a.b.a audioInfo = helper.getAudioFormat();
            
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

            int minBufSize =AudioTrack.getMinBufferSize(sampleRateHz, configuration, audioFormat);

            // The track gets only the minimum buffer and runs in streaming mode, so write blocks
            // until the track has room, which paces the read loop.
            audioTrack = new AudioTrack(streamType, sampleRateHz, configuration, audioFormat,
                    minBufSize, AudioTrack.MODE_STREAM);

            audioTrack.play();
            Log.d("1111", "audioTrack play");
            // Reads go into a fixed array of 51,200 bytes.
            int maxAudioFrameSize = 50 * 1024;
            byte[] audioData = new byte[maxAudioFrameSize];
            f audioFrameData = new f();
            audioFrameData.a(audioData);
            // An ad exception reads again at once. The com.icatch.wificam.a.a.a and t exceptions
            // skip the write. The others end the loop, so the track is still stopped and released.
            while (false == stopRequested) {
                try {
                    ret = videoPlayback.b(audioFrameData);
                } catch (y e) {
                    e.printStackTrace();
                    break;
                } catch (com.icatch.wificam.a.a.c e) {
                    e.printStackTrace();
                    break;
                } catch (j e) {
                    e.printStackTrace();
                    break;
                } catch (aa e) {
                    e.printStackTrace();
                    break;
                } catch (com.icatch.wificam.a.a.b e) {
                    e.printStackTrace();
                    break;
                } catch (ad e) {
                    e.printStackTrace();
                    continue;
                } catch (h e) {
                    e.printStackTrace();
                    break;
                } catch (com.icatch.wificam.a.a.a e) {
                    e.printStackTrace();
                    ret = false;
                } catch (t e) {
                    e.printStackTrace();
                    ret = false;
                }

                if (ret && audioFrameData != null) {
                    audioTrack.write(audioFrameData.a(), 0, audioFrameData.b());
                }
            }
            audioTrack.stop();
            audioTrack.release();
        }
    }
}
