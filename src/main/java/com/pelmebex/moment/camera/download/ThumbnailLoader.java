/*
 * Singleton queue that fetches camera thumbnails one at a time on a single-thread executor and
 * posts the results to each requester's Handler. init() must run before enqueue() or clear(),
 * since it creates the executor, the queue and pendingIds; shutdown() stops the executor and turns
 * enqueuing off. A handle already waiting in the queue is not queued twice. Requesters get message
 * 10 with a decoded bitmap, 11 on failure, and 12 with the last handle once the task empties the
 * queue.
 */
package com.pelmebex.moment.camera.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.icatch.wificam.a.b.f;
import com.pelmebex.moment.camera.control.PlaybackManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader {
	private static ThumbnailLoader instance = new ThumbnailLoader();

	private PlaybackManager cameraClient = PlaybackManager.getInstance();
	public LinkedList queue;
    private HashMap pendingIds;
	private boolean enabled = true;
	private boolean ready;
	private ExecutorService executor;
	private Future pendingTask;

	public static ThumbnailLoader getInstance() {
		return instance;
	}

    /**
     * Requests are dropped while disabled. A handle leaves pendingIds when the task takes it, so
     * it can be requested again later. A new task is submitted only when none is running, which
     * leaves one task draining the queue.
     */
    public synchronized void enqueue(int fileHandle, Handler targetHandler, int position) {
        if (enabled) {
            LoadRequest request = new LoadRequest(); //临时变量
            request.id = fileHandle;
            request.target = targetHandler;
            request.position = position;
            if (!pendingIds.containsKey(fileHandle)) {
                pendingIds.put(fileHandle, true); //没有缩略图发起请求，防止重复发。 true是凑数
                queue.add(request);
                if ((pendingTask == null) || (pendingTask.isDone()) || (pendingTask.isCancelled())) {
                    pendingTask = executor.submit(new LoadTask(), null);
                }
            }
        }
	}

	/**
	 * Empties both collections and cancels the camera transfer; a running task then sees the empty
	 * queue and ends.
	 */
	public synchronized void clear() {
		queue.clear();
		pendingIds.clear();
        cameraClient.cancelDownload();
	}

	/**
	 * Waits up to one second for the running task, then forces a stop; an interrupt also forces a
	 * stop and restores the interrupt flag.
	 */
	public void shutdown() {
		executor.shutdown();
		try {
			if (!executor.awaitTermination(1L, TimeUnit.SECONDS)) {
				Log.e("PbMainActivity", "shutdownNow");
				executor.shutdownNow();
			}
		} catch (InterruptedException ex) {
			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
		this.enabled = false;
	}

	/**
	 * Replaces the executor and both collections, so a request queued before this call is lost.
	 */
	public void init() {
		this.enabled = true;
        executor = Executors.newFixedThreadPool(1);
        cameraClient = PlaybackManager.getInstance();
		this.ready = true;
		queue = new LinkedList();
		pendingIds = new HashMap();
		pendingTask = null;
	}

	public class LoadRequest {
		public int id = 0;
        public Handler target = null;
		public Bitmap bitmap = null;
		public int position = 0;
		public e type = e.ICH_TYPE_UNKNOWN;

		public LoadRequest() {

		}
	}

	public class LoadTask implements Runnable {
		private int id = 0;
		private Handler target = null;
		LoadRequest request;

		public LoadTask() {
		}

		/**
		 * The raised priority holds for the rest of the thread's life, since the executor reuses
		 * its single thread.
		 */
		public void run() {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 1);
            while(!ThumbnailLoader.this.queue.isEmpty()){
                // wait until the previous thumbnail request has finished
                while (!ready) {
					try {
						Thread.sleep(20L);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				// The queue and pendingIds are shared with enqueue and clear on the UI thread.
				synchronized (ThumbnailLoader.this) {
					// clear() may have emptied the queue; returning here sends no message 12.
					if (ThumbnailLoader.this.queue.isEmpty()) {
						pendingTask = null;
						return;
					}

					request = (LoadRequest) ThumbnailLoader.this.queue.removeFirst();
					this.id = request.id;//文件句柄
					pendingIds.remove(id);
				}
				this.target = request.target;

				d fileInfo = new d(this.id);

				// ready is false only during getThumbnail, and the wait loop above pauses while it
				// is false.
				ready = false;
				f frame = cameraClient.getThumbnail(fileInfo);
				ready = true;
				// Each failure sends message 11 with the request, so the requester knows which
				// position had no thumbnail.
				if (frame == null) {
					this.target.obtainMessage(11, request).sendToTarget();
					continue;
				}

				int frameSize = frame.b();

				// A positive b() is the byte count passed to decodeByteArray over a(); zero or
				// less is a failure.
				if (frameSize > 0) {
					request.bitmap = BitmapFactory.decodeByteArray(frame
							.a(), 0, frameSize);
					if (request.bitmap == null) {
						this.target.obtainMessage(11, request).sendToTarget();
						continue;
					} else {
						ready = true;
						// The request carries the decoded bitmap and the requester's position.
						this.target.obtainMessage(10, request).sendToTarget();
						continue;
					}
				} else {
					this.target.obtainMessage(11, request).sendToTarget();
				}
            }
			// A request enqueued after the loop saw the queue empty, while this task still ran,
			// gets a new task; with none, the next enqueue starts one.
			synchronized (ThumbnailLoader.this) {
				pendingTask = ThumbnailLoader.this.queue.isEmpty() ? null : executor.submit(new LoadTask(), null);
			}
			this.target.obtainMessage(12, Integer.valueOf(this.id))
					.sendToTarget();
		}
	}

}
