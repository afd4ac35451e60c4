/*
 * Shows the camera's photos one per page in a swipeable pager, and lets the user download or
 * delete the photo on screen. The pages come from the global device list. Each time a swipe
 * settles, loadAdjacentImages queues the current page and its neighbours. A BitmapLoadTask on the
 * single-thread executor then fetches thumbnails through PlaybackManager, decodes them and posts
 * them to MainHandler. Download and delete run as tasks on that same executor, so they wait behind
 * any running load. Their results return to MainHandler, which updates dialogs, progress and the
 * page list on the main thread, while a cache of at most three decoded bitmaps is shared with the
 * loader thread.
 */
package com.pelmebex.moment.camera.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.f;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.ExtendComponent.DragImageView;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.BitmapUtil;
import com.pelmebex.moment.camera.dialog.ImageDialog;
import com.pelmebex.moment.camera.download.MediaHelper;
import com.pelmebex.moment.camera.download.StorageUtils;
import com.pelmebex.moment.camera.global.App.ExitApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.view.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Its state is read and written from the main thread, the executor thread and the progress timer
 * thread; cachedBitmaps and loadQueue are the two fields built on concurrent collections.
 */
public class PbPhotoActivity extends Activity {
	// message ids, operation codes and directions used in this activity
	private static final class Constants {
		/**
		 * Message ids sent through sendMessage; MSG_LOAD_BITMAP_FAILED has no case in MainHandler
		 * and falls to the default Handler handling.
		 */
		static final int MSG_LOAD_BITMAP_SUCCESS = 1;
		static final int MSG_LOAD_BITMAP_FAILED = 8;
		static final int MSG_DOWNLOAD_FAILED = 2;
		static final int MSG_DOWNLOAD_SUCCEED = 3;
		static final int MSG_DELETE_FINISHED = 4;
		static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 5;
		static final int MSG_CANCEL_FINISHED = 6;
		static final int MSG_DELETE_FAILED = 7;

		/**
		 * Values of pendingOperation; download progress only reaches the bar while it is
		 * DOWNLOAD_SINGLE_PHOTO.
		 */
		static final int NONE = 1;
		static final int DELETE_SINGLE_PHOTO = 2;
		static final int DOWNLOAD_SINGLE_PHOTO = 3;

		/**
		 * Results of updateScrollDirection; DIRECTION_INVALID is only the start value set in
		 * onCreate, replaced by the first loadAdjacentImages call.
		 */
		static final int DIRECTION_RIGHT = 1;
		static final int DIRECTION_LEFT = 2;
		static final int DIRECTION_INVALID = 4;

		/**
		 * Intent extra holding the page index to open; onCreate reads it through getExtras(), so
		 * the starting intent must carry extras.
		 */
		static final String KEY_PB_CURRENT_IMAGE_INDEX = "curIdx";
	}

	private PlaybackManager playbackManager = PlaybackManager.getInstance();
	private DragImageView currentImageView;
	private ProgressBar deleteProgressBar;
	private NumberProgressBar downloadProgressBar;
	private ImageButton downloadButton;
	private ImageButton deleteButton;
	private ViewPager viewPager;
	private MainHandler handler;
	private LayoutInflater inflater;

	// file currently being deleted or loaded
	private d currentFile;

	// store all videos/pictures in camera
	private List fileList;

	// number of pages
	private int pageCount = 0;

	// currently loaded image index
	private int loadedIndex = -1;

	// last page index,used to indicate whether page index changed
	private int lastPageIndex = -1;
	/**
	 * Page index at the moment a drag began, compared when the pager settles to decide whether
	 * lastPageIndex changes.
	 */
	private int pageStartIndex = -1;

	// currently pending user operation
	private static int pendingOperation = Constants.NONE;

	/**
	 * Set when a drag starts and cleared at settling, so a settle that no drag started leaves
	 * lastPageIndex alone.
	 */
	private boolean pageScrolling = false;
	/**
	 * False only while the loader thread is waiting on a camera thumbnail call, and set back right
	 * after it returns.
	 */
	private boolean loadAllowed = true;

	// screen height of the device
	private int screenHeight;
	/**
	 * Target path of the current download; read by ProgressTimerTask on the timer thread and
	 * deleted by the cancel handling.
	 */
	public String localFilePath;
	/**
	 * Divisor of the percent that ProgressTimerTask computes from the growing local file.
	 */
	public long fileSize;
	public long downloadProgress;

	// list of all page views
	private ArrayList pageViews;

	// dialog shown by downloadButton
	private ImageDialog downloadDialog;

	// dialog shown by deleteButton
	private ImageDialog deleteDialog;

	// single thread pool,download\delete\load operations are submitted here for processing
	private ExecutorService executor;

	// currently submitted task
	private Future currentTask;
	/**
	 * Future of the latest BitmapLoadTask; it is cancelled with interruption when a swipe settles
	 * or a delete finishes, and loadAdjacentImages only submits a new one once it is done or
	 * cancelled.
	 */
	private Future loadTask;

	// where we can find download progress bar
	LinearLayout downloadProgressLayout;

	// timer polling the download progress
	protected Timer progressTimer;

	private PhotoPagerAdapter pagerAdapter;
	private BitmapUtil imageDecoder;

	/**
	 * Changed by both the main thread and the loader thread, so a list that copies on write.
	 */
	private volatile List cachedBitmaps;

	// Constants for local bitmap cache
	private final static int BITMAP_CACHE_SIZE = 3;

	private Integer[] slotIndices;

	// queue to store all pending load request
	public Queue loadQueue;

	/**
	 * Page the activity works on; set from the intent and after a delete, and read by
	 * showDownloadDialog.
	 */
	private int currentIndex;
	private int scrollDirection = Constants.DIRECTION_RIGHT;

	/**
	 * send message to MainHandler
	 */
	private void sendMessage(int aMessageId, int aStatusCode, int anArgs, Object anObj)
	{
		// obtain a message container
		Message lvMessageInfo = this.handler.obtainMessage(aMessageId, aStatusCode, anArgs, anObj);
		// execute message task
		lvMessageInfo.sendToTarget();
	}

	/**
	 * check whether a file lies inside the given folder
	 */
	private static boolean isInsideFolder(File aFolder, File aFile) {
		// The trailing separator stops a sibling folder with the same prefix from matching: with
		// folder /x/Lumivo, /x/LumivoOld/a.jpg fails while /x/Lumivo/a.jpg passes. Canonical paths
		// resolve any ".." in the name first, and a path that cannot be resolved counts as
		// outside.
		try {
			String lvBase = aFolder.getCanonicalPath() + File.separator;
			return aFile.getCanonicalPath().startsWith(lvBase);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * release all resources in currently visible dragimageview
	 */
	private void releaseAdjacentImages() {
		// Walks the page before the current one and the current page, skipping indices outside
		// pageViews and slots the pager has left null.
		int lvCurrentIndex = viewPager.getCurrentItem();
		View lvView;
		DragImageView lvImageView;
		for ( int i = lvCurrentIndex - 1; i < lvCurrentIndex + 1; i++ ) {
			if ( i < 0 || i >= pageViews.size()) {
				continue;
			}
			lvView = (View) pageViews.get(i);
			if ( lvView == null ) {
				continue;
			}
			lvImageView = ((DragImageView) lvView.findViewById(R.id.photo));
			lvImageView.releaseBitmap();
			lvImageView.setImageBitmap(null);
		}

	}

	/**
	 * Compares the new page with lastPageIndex: with no earlier page the result is RIGHT, a
	 * smaller new index gives LEFT, a larger one RIGHT, and an equal one keeps the previous
	 * direction; e.g. lastPageIndex 4 and anIndex 3 gives LEFT.
	 */
	public int updateScrollDirection(int anIndex){
		if (lastPageIndex == -1) {
			scrollDirection = Constants.DIRECTION_RIGHT;
		} else if (lastPageIndex > anIndex) {
			scrollDirection = Constants.DIRECTION_LEFT;
		} else if (lastPageIndex < anIndex) {
			scrollDirection = Constants.DIRECTION_RIGHT;
		}
		return scrollDirection;
	}

	/**
	 * Created in onCreate on the main thread, so every view change asked for by the executor and
	 * timer threads is carried out here.
	 */
	private class MainHandler extends Handler
	{
		/**
		 * handles results posted by the background tasks
		 */
		@Override
		public void handleMessage(Message aMessage)
		{
			switch (aMessage.what) {
				// arg1 carries the percent computed by ProgressTimerTask.
				case Constants.MSG_UPDATE_DOWNLOAD_PROGRESS:
					if (pendingOperation == Constants.DOWNLOAD_SINGLE_PHOTO) {
						downloadProgressBar.setProgress(aMessage.arg1);
					}
					break;
				case Constants.MSG_DOWNLOAD_SUCCEED:
					// The dialog is only dismissed if its progress row was shown, meaning the user
					// confirmed the download.
					if (downloadProgressLayout != null
							&& downloadProgressLayout.getVisibility() == View.VISIBLE) {
						downloadDialog.dismiss();
					}
					// Stops the once-a-second progress polling for this download.
					if ( progressTimer != null ) {
						progressTimer.cancel();
					}
					Toast.makeText(PbPhotoActivity.this, "Downloaded to/Pictures/Lumivo/", Toast.LENGTH_SHORT).show();
					break;
				case Constants.MSG_DOWNLOAD_FAILED:
					if (downloadProgressLayout != null
							&& downloadProgressLayout.getVisibility() == View.VISIBLE) {
						downloadDialog.dismiss();
					}
					if ( progressTimer != null ) {
						progressTimer.cancel();
					}
					Toast.makeText(PbPhotoActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
					break;
				case Constants.MSG_DELETE_FAILED:
					if (deleteProgressBar != null
							&& deleteProgressBar.getVisibility() == View.VISIBLE) {
						deleteProgressBar.setVisibility(View.GONE);
					}
					Toast.makeText(PbPhotoActivity.this,
							R.string.dialog_delete_failed_single, Toast.LENGTH_SHORT).show();
					break;
				case Constants.MSG_DELETE_FINISHED:
					if (deleteProgressBar != null
							&& deleteProgressBar.getVisibility() == View.VISIBLE) {
						deleteProgressBar.setVisibility(View.GONE);
					}

					// remove the page
					fileList.remove(viewPager.getCurrentItem());

					// sync current device file list with global one
					GlobalInfo.getInstance().setDeviceList(fileList);

					// pageViews and fileList are both indexed by page position, so the same index
					// is removed from each to keep them aligned.
					currentIndex = viewPager.getCurrentItem();
					pageViews.remove(currentIndex);

					// need to notify adapter items have changed
					pagerAdapter.notifyDataSetChanged();
					// Setting the adapter again makes the pager rebuild its pages for the
					// shortened list.
					viewPager.setAdapter(pagerAdapter);

					pageCount = pageViews.size();

					// With no photos left the viewer closes. Otherwise the index stays on the same
					// position, which now holds the next photo, unless the last page was removed:
					// with 5 pages, deleting index 4 leaves pageCount 4, so currentIndex 4 becomes
					// 3.
					if (pageCount == 0) {
						finish();
						break;
					} else if (pageCount == 1) {
						currentIndex = 0;
					} else if (currentIndex == pageCount) {
						// the last page was removed, move to the previous one
						currentIndex--;
					}
					viewPager.setCurrentItem(currentIndex);
					// Cached bitmaps are keyed by page index, and the removal shifted those
					// indices, so the loader is stopped, every cached bitmap is recycled and the
					// neighbourhood is loaded again.
					if(loadTask!=null){
						loadTask.cancel(true);
					}
					if(cachedBitmaps!=null){
						for(CachedBitmap bitmap:(List<CachedBitmap>) cachedBitmaps){
							if(bitmap.bitmap!=null){
								bitmap.bitmap.recycle();
								bitmap.bitmap=null;
							}
						}
						cachedBitmaps.clear();
					}
					loadAdjacentImages(currentIndex);
					break;
				case Constants.MSG_LOAD_BITMAP_SUCCESS:
					// arg1 is the page index the loader decoded; that page's view is null if the
					// pager destroyed it in the meantime.
					loadedIndex = aMessage.arg1;
					if(loadedIndex >= 0){
						View lvView = (View) pageViews.get(loadedIndex);
						// A bitmap the main thread recycled after the loader posted it is not shown.
						if(lvView != null && !((Bitmap) aMessage.obj).isRecycled()){
							ProgressBar progressBar = ((ProgressBar) lvView
									.findViewById(R.id.progressBar_single));
							currentImageView = ((DragImageView) lvView
									.findViewById(R.id.photo));
							// show bitmap in ImageView
							currentImageView.showBitmap((Bitmap) aMessage.obj,
									lvView.getWidth(), lvView.getHeight());
							currentImageView.setActivity(PbPhotoActivity.this);
							progressBar.setVisibility(View.GONE);
						}
					}
					// Re-enables the buttons that instantiateItem disables whenever a page view is
					// built.
					deleteButton.setClickable(true);
					downloadButton.setClickable(true);
					break;
				case Constants.MSG_CANCEL_FINISHED:
					// Posted by the dialog's cancel button after cancelDownload succeeds. The
					// partial file is removed so that the exists check in DownloadTask does not
					// later take it for a finished download.
					downloadDialog.dismiss();

					// stop timer task
					if ( progressTimer != null ) {
						progressTimer.cancel();
					}

					// delete the cancelled local file
					if (localFilePath != null) {
						new File(localFilePath).delete();
					}
					pendingOperation = Constants.NONE;

					// toast info to user
					Toast.makeText(PbPhotoActivity.this,
							R.string.dialog_cancel_downloading_succeeded,
							Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					super.handleMessage(aMessage);
					break;
			}
		}
	}

	/**
	 * Runs on the Timer thread; progress is the local file length as a percent of fileSize, e.g.
	 * 512 of 2048 bytes gives 25.
	 */
	private class ProgressTimerTask extends TimerTask {

		/**
		 * check download progress here
		 */
		@Override
		public void run(){
			File lvFile = null;
			if(localFilePath!=null){
				lvFile = new File(localFilePath);
			}
			if(lvFile != null){
				downloadProgress = lvFile.length() * 100 / fileSize;
			}else{
				downloadProgress = 0;
			}
			sendMessage(Constants.MSG_UPDATE_DOWNLOAD_PROGRESS, (int)downloadProgress, 0, null);
		}
	}

	// delete current file from camera
	// deletion status is sent back using MainHandler
	private class DeleteTask implements Runnable {

		@Override
		public void run() {
			// Works on the pager's current position at the moment the task runs, and posts
			// MSG_DELETE_FINISHED or MSG_DELETE_FAILED so MainHandler can drop the page or hide
			// the spinner.
			boolean result = false;
			currentFile = (d) fileList.get(viewPager.getCurrentItem());
			result = playbackManager.deleteFile(currentFile);
			if (!result) {
				sendMessage(Constants.MSG_DELETE_FAILED, 0, 0, null);
			} else {
				sendMessage(Constants.MSG_DELETE_FINISHED, 0, 0, null);
			}
		}

	}

	/**
	 * Downloads the current page's file into Pictures/Lumivo on external storage, with
	 * GlobalInfo's running flag set while it works. A file already present at the target path
	 * counts as downloaded: it is rescanned and success is reported after a one-second pause,
	 * without a camera transfer.
	 */
	private class DownloadTask implements Runnable {

		@Override
		public void run() {
			GlobalInfo.getInstance().setRunning(true);

			String lvParent;
			String lvFileName;
			File lvFile;
			boolean lvResult = false;

			// if sdcard exists
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				lvParent = Environment.getExternalStorageDirectory().toString()
						+ "/Pictures/Lumivo/";

				// store the file in picture folder with its camera file name
				lvFileName = ((d) fileList.get(viewPager.getCurrentItem())).c();

				// parent directory
				lvFile = new File(lvParent);

				// create path to the file
				if (!lvFile.exists()) {
					lvFile.mkdirs();
				}

				fileSize = ((d) fileList.get(viewPager.getCurrentItem())).f();

				// the file must stay inside the picture folder
				if (lvFileName == null || !isInsideFolder(lvFile, new File(lvParent + lvFileName))) {
					// Clearing localFilePath keeps the timer's progress at 0 and leaves the cancel
					// handling nothing to delete.
					localFilePath = null;
					sendMessage(Constants.MSG_DOWNLOAD_FAILED, 0, 0, null);
					GlobalInfo.getInstance().setRunning(false);
					return;
				}

				// full file path
				localFilePath = lvParent + lvFileName;

				// file has already been downloaded
				if (new File(localFilePath).exists()) {
					try {
						MediaHelper.scanMedia(PbPhotoActivity.this, lvParent + lvFileName);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendMessage(Constants.MSG_DOWNLOAD_SUCCEED, 0, 0, null);
				}else{
					lvResult = playbackManager.downloadFile((d) fileList.get(viewPager.getCurrentItem()), localFilePath);
					if(!lvResult){
						sendMessage(Constants.MSG_DOWNLOAD_FAILED, 0, 0, null);
						GlobalInfo.getInstance().setRunning(false);
					}else{
						MediaHelper.scanMedia(PbPhotoActivity.this, lvParent + lvFileName);
						GlobalInfo.getInstance().setRunning(false);
						sendMessage(Constants.MSG_DOWNLOAD_SUCCEED, 0, 0, null);
					}
				}
			} else {
				// Without mounted external storage nothing is written and failure is reported.
				sendMessage(Constants.MSG_DOWNLOAD_FAILED, 0, 0, null);
			}
		}
	}


	/**
	 * Takes one request from loadQueue per pass of the outer loop and returns once the queue is
	 * empty, so after that loadAdjacentImages has to submit a new task. A request is served from
	 * the bitmap cache when possible. Otherwise the thumbnail is fetched from the camera, decoded
	 * to the screen size and cached. Both outcomes go to MainHandler with the page index as arg1.
	 */
	private class BitmapLoadTask implements Runnable {

		private int currentIndex;
		private int currentRemoteId;

		@Override
		public void run() {
			while(true){
				while(!loadQueue.isEmpty()){

					// wait until no other thumbnail request is in progress
					if ( loadAllowed ) {
						while(true){
							if(loadQueue.isEmpty()){
								break;
							}
							// retrieve a page request from currently pending request
							PendingLoad lvRequestPage = (PendingLoad) loadQueue.poll();
							currentIndex=lvRequestPage.position;
							currentRemoteId=lvRequestPage.remoteId;
							// A request for a position past the last page is dropped, and the loop
							// pauses 50 ms before polling the next one.
							if ( currentIndex <= pageViews.size() - 1 ) {
								Bitmap bitmap ;
								bitmap=getCachedBitmap(currentIndex);
								// A cached bitmap is posted again without a camera round trip.
								if (bitmap!=null) {
									sendMessage(Constants.MSG_LOAD_BITMAP_SUCCESS, currentIndex, loadedIndex, bitmap);
									break;
								}else{
									currentFile = (d) fileList.get(currentIndex);
									f frame = null;
									loadAllowed = false;
									frame =playbackManager.getThumbnail(currentFile);
									loadAllowed = true;
									// A null frame, or one whose b() is not positive, is reported
									// as a failed load.
									if(frame != null && frame.b() > 0){
										// decode returned bitmap into size equivalent to screen width and height
										bitmap= imageDecoder.decode(frame.a(), 0, frame.b(), getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
										// failed to decode read bitmap
										if (bitmap == null) {
											// The failed request itself is the message object;
											// MainHandler has no case for this id, so that page
											// keeps showing its spinner.
											sendMessage(Constants.MSG_LOAD_BITMAP_FAILED,currentIndex, 0, lvRequestPage);
											break;
										}
										//save local bitmap cache
										cacheBitmap(new CachedBitmap(bitmap, currentIndex));
										// retrieved bitmap
										sendMessage(Constants.MSG_LOAD_BITMAP_SUCCESS, currentIndex, loadedIndex, bitmap);
										break;
									}else{
										sendMessage(Constants.MSG_LOAD_BITMAP_FAILED,currentIndex, 0, lvRequestPage);
										break;
									}
								}
							}
							try {
								// postpone for a while if the requested page does not exist yet
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					try {
						// postpone for a while until loading is allowed again
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				// The task ends only when the queue is empty; otherwise the outer loop takes the
				// next request.
				if ( loadQueue.isEmpty() ) {
					break;
				}
			}
		}

	}

	//caching bitmap
	public void cacheBitmap(CachedBitmap localBitmap){
		// The list is created on the first insert; getCachedBitmap, releaseImageAt and onDestroy
		// all allow it to be null.
		if(cachedBitmaps == null){
			cachedBitmaps = new CopyOnWriteArrayList();
		}
		// Below three entries the bitmap is simply added. When the cache is full, the first entry
		// more than one page from the current item is recycled and replaced; e.g. with entries 3,
		// 4, 5 and current item 5, entry 3 goes. If every entry is within one page, the new bitmap
		// is not cached.
		if(cachedBitmaps.size() < BITMAP_CACHE_SIZE){
			cachedBitmaps.add(localBitmap);
		}else{
			CachedBitmap item;
			// Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
			// snapshot of the list.
			for(Iterator bitmap = cachedBitmaps.iterator();bitmap.hasNext();){
				item = (CachedBitmap) bitmap.next();
				if(Math.abs(item.index - viewPager.getCurrentItem()) > 1){
					if(item.bitmap != null){
						item.bitmap.recycle();
						item.bitmap = null;
					}
					cachedBitmaps.remove(item);
					cachedBitmaps.add(localBitmap);
					break;
				}
			}
		}
	}

	/**
	 * Builds the confirm dialog for the current page. Confirming shows the progress row, submits a
	 * DownloadTask and starts the progress timer; cancelling clears pendingOperation.
	 */
	public void showDownloadDialog() {

		String lvSmallTips;
		// a single file is downloaded here
		int lvVideoSelectNum = 1;

		// The file's f() value is divided by 1,048,576 with integer division, then split into
		// minutes and seconds for the message placeholders: 150 gives $2$ = 2 and $3$ = 30, with
		// $1$ the count of one file.
		long lvVideoTime = 1 * (((d) fileList
				.get(currentIndex)).f() / (1024 * 1024));
		Long lvVideoMinutes = lvVideoTime / 60 * lvVideoSelectNum;
		Long lvVideoSeconds = lvVideoTime % 60 * lvVideoSelectNum;

		lvSmallTips = getResources()
				.getString(R.string.gallery_download_with_vid_msg)
				.replace("$1$", String.valueOf(lvVideoSelectNum))
				.replace("$3$", String.valueOf(lvVideoSeconds))
				.replace("$2$", String.valueOf(lvVideoMinutes));

		downloadDialog = new ImageDialog(this, R.style.MyDialogs);
		downloadDialog.setCanceledOnTouchOutside(false);
		View lvDialogView = downloadDialog.showLayout(
				R.layout.dialog_img_download,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView lvDownloadNum = (TextView) lvDialogView.findViewById(R.id.tv_download_num);
		lvDownloadNum.setText(lvSmallTips);

		LinearLayout lvCancelBtn = (LinearLayout) lvDialogView.findViewById(R.id.ll_img_download_cancel);
		LinearLayout lvSureBtn = (LinearLayout)lvDialogView.findViewById(R.id.ll_img_download_sure);

		downloadProgressLayout = (LinearLayout) lvDialogView.findViewById(R.id.ll_show_single_progress);

		downloadProgressBar = (NumberProgressBar) lvDialogView.findViewById(R.id.numberBar_single);

		lvCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				pendingOperation = Constants.NONE;

				// if currently is downloading
				if ( downloadProgressLayout.getVisibility() == View.VISIBLE) {
					// A visible progress row means the download was started; cleanup only follows
					// when cancelDownload returns true.
					if ( playbackManager.cancelDownload()) {
						sendMessage(Constants.MSG_CANCEL_FINISHED, 0, 0, null);
					}
				}
				downloadDialog.dismiss();
			}
		});

		lvSureBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Resets the stored progress before the timer's first tick.
				downloadProgress = 0;
				downloadProgressLayout.setVisibility(View.VISIBLE);
				// The download runs on the viewer's one executor, after any load still running; a
				// shut-down executor is replaced.
				if (executor.isShutdown()) {
					executor = Executors.newSingleThreadExecutor();
				}
				currentTask = executor
						.submit(new DownloadTask(), null);
				progressTimer = new Timer();
				// The first poll runs at once and then every 1000 ms, until a success, failure or
				// cancel message cancels the timer.
				progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
			}
		});
	}

	/**
	 * Confirming clears pending loads so the loader finishes sooner, queues a DeleteTask behind
	 * any load still on the executor, and shows the delete spinner until MainHandler reports the
	 * result.
	 */
	public void showDeleteDialog() {
		deleteDialog = new ImageDialog(this, R.style.MyDialogs);
		deleteDialog.setCanceledOnTouchOutside(false);
		View lvDialogView = deleteDialog.showLayout(
				R.layout.dialog_img_delete,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout lvCancelBtn = (LinearLayout) lvDialogView.findViewById(R.id.ll_preview_del_cancel);
		LinearLayout lvSureBtn = (LinearLayout)lvDialogView.findViewById(R.id.ll_preview_del_sure);
		lvCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				pendingOperation = Constants.NONE;
				deleteDialog.dismiss();
			}
		});

		lvSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear current Queue
				loadQueue.clear();

				deleteDialog.dismiss();
				currentTask = executor
						.submit(new DeleteTask(), null);
				deleteProgressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Frees page anIndex: its view's image is released and its spinner shown again, and its cache
	 * entry, if any, is recycled and removed. Out-of-range indices are ignored, so callers may
	 * pass neighbours past either end.
	 */
	public void releaseImageAt(int anIndex) {
		if ( anIndex < 0 || anIndex >= pageViews.size()) {
			return;
		}
		View lvView = (View) pageViews.get(anIndex);
		if ( lvView != null ) {
			ProgressBar progressBar = ((ProgressBar) lvView
					.findViewById(R.id.progressBar_single));
			DragImageView image = ((DragImageView) lvView
					.findViewById(R.id.photo));
			// release possible allocated image resource
			image.releaseBitmap();
			image.setImageBitmap(null);
			// reset page progress bar
			progressBar.setVisibility(View.VISIBLE);
		}

		if(cachedBitmaps != null){
			CachedBitmap b;
			for(Iterator bitmap = cachedBitmaps.iterator();bitmap.hasNext();){
				b = (CachedBitmap) bitmap.next();
				if(b.index == anIndex){
					b.bitmap.recycle();
					b.bitmap = null;
					cachedBitmaps.remove(b);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds loadQueue around anIndex: the current page first, then its neighbours in scroll
	 * order, and releases the page two steps behind. Moving right to 5 queues 5, 6, 4 and frees 3;
	 * moving left to 5 queues 5, 4, 6 and frees 7. A new BitmapLoadTask is submitted only when
	 * none is pending or running; a running task picks up the new queue.
	 */
	public void loadAdjacentImages(int anIndex) {
		if (anIndex >= pageViews.size() || anIndex < 0) {
			return;
		}

		int currentDirection = updateScrollDirection(anIndex);

		// Old requests are dropped so the loader only works on the new neighbourhood.
		loadQueue.clear();

		if ( currentDirection == Constants.DIRECTION_RIGHT ) {
			// release previous right adjacent image
			releaseImageAt(anIndex - 2);
			PendingLoad pendingLoad = new PendingLoad();
			pendingLoad.position = anIndex;
			pendingLoad.remoteId = ((d) fileList.get(anIndex)).a();
			loadQueue.offer(pendingLoad);

			for ( int i = anIndex + 1; i >=anIndex - 1; i-- ) {
				if ( i == anIndex || i < 0 || i >= pageViews.size() ) {
					continue;
				}
				pendingLoad = new PendingLoad();
				pendingLoad.position = i;
				pendingLoad.remoteId = ((d) fileList.get(i)).a();
				loadQueue.offer(pendingLoad);
			}
		} else if (currentDirection == Constants.DIRECTION_LEFT) {
			// release previous left adjacent image
			releaseImageAt(anIndex + 2);
			PendingLoad pendingLoad = new PendingLoad();
			pendingLoad.position = anIndex;
			pendingLoad.remoteId = ((d) fileList.get(anIndex)).a();
			loadQueue.offer(pendingLoad);

			for ( int i = anIndex - 1; i <= anIndex + 1; i++ ) {
				if ( i == anIndex || i < 0 || i >= pageViews.size() ) {
					continue;
				}
				pendingLoad = new PendingLoad();
				pendingLoad.position = i;
				pendingLoad.remoteId = ((d) fileList.get(i)).a();
				loadQueue.offer(pendingLoad);
			}
		}
		// only if loadQueue is not empty and no load task is running
		if ( !loadQueue.isEmpty() && (loadTask == null || loadTask.isDone() || loadTask.isCancelled())) {
			// create asynchronous load task
			loadTask = executor.submit(new BitmapLoadTask(), null);
		}
	}

	/**
	 * Linear search by page index. It returns the first match, or null when the cache is absent,
	 * empty or has no entry for that page.
	 */
	public Bitmap getCachedBitmap(int anIndex){
		if(cachedBitmaps == null){
			return null;
		}
		if(cachedBitmaps.size() == 0){
			return null;
		}
		CachedBitmap b;
		for(Iterator bitmap = cachedBitmaps.iterator();bitmap.hasNext();){
			b = (CachedBitmap) bitmap.next();
			if(b.index == anIndex){
				return b.bitmap;
			}
		}
		return null;
	}

	/**
	 * Keeps the screen on and reads the starting index. It gives pageViews one null slot per
	 * camera file, sets the adapter, starts the single-thread executor, queues the first load and
	 * registers with ExitApp.
	 */
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		GlobalInfo.getInstance().setActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initiate screen height
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_pb_photo);

		// this is used to store pending requests
		loadQueue = new ConcurrentLinkedQueue();
		slotIndices = new Integer[BITMAP_CACHE_SIZE];
		for ( int i = 0; i < BITMAP_CACHE_SIZE; i++ ) {
			slotIndices[i] = -1;
		}

		// progress bar for delete progress
		deleteProgressBar = (ProgressBar) findViewById(R.id.pb_photo_single_delete);
		downloadButton = (ImageButton) findViewById(R.id.photo_download);
		deleteButton = (ImageButton) findViewById(R.id.photo_del);

		// find view pager
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// add margin between page
		viewPager.setPageMargin((int) (15 * getResources().getDisplayMetrics().density));

		// initiate MainHandler
		handler = new MainHandler();

		// initialize current direction
		scrollDirection = Constants.DIRECTION_INVALID;

		currentIndex = getIntent().getExtras().getInt(
				Constants.KEY_PB_CURRENT_IMAGE_INDEX);

		pageViews = new ArrayList();

		// get layout inflater handle
		inflater = getLayoutInflater();

		// retrieve camera file list
		if ( fileList == null ) {

			fileList = GlobalInfo.getInstance().getDeviceList();
		}

		// setup page views,necessary for page switch in pager
		for ( int i = 0; i < fileList.size(); i++ ) {
			// A null slot means the pager has no view for that page yet; instantiateItem and
			// destroyItem set slots by position.
			pageViews.add(i, null);
		}

		// record page view count
		pageCount = pageViews.size();

		// page adapter
		pagerAdapter = new PhotoPagerAdapter(pageViews);

		// set adapter
		viewPager.setAdapter(pagerAdapter);

		// needed to enable page switch
		viewPager.setCurrentItem(currentIndex);

		// initiate single thread to handle user button operation
		// use single thread to ensure operations on camera will be performed in order
		// and to reduce complexity of those operations
		executor = Executors.newSingleThreadExecutor();

		// load current and adjacent images
		loadAdjacentImages(currentIndex);

		// create a bitmap decoder
		imageDecoder = new BitmapUtil();

		// add page change listener
		viewPager.addOnPageChangeListener(new PageChangeListener());

		// add button listeners
		downloadButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pendingOperation = Constants.DOWNLOAD_SINGLE_PHOTO;
				showDownloadDialog();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pendingOperation = Constants.DELETE_SINGLE_PHOTO;
				showDeleteDialog();
			}
		});

		ExitApp.getInstance().addActivity(this);
	}

	/**
	 * Stops the executor, giving a running task up to 500 ms before interrupting it. It then
	 * cancels progress polling and recycles every cached and shown bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(executor != null){
			executor.shutdown();
			try {
				if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
					executor.shutdownNow();
				}
			} catch (InterruptedException e) {
				executor.shutdownNow();
				// Restores the interrupt flag that awaitTermination consumed.
				Thread.currentThread().interrupt();
			}
		}
		if ( progressTimer != null ) {
			progressTimer.cancel();
		}

		// release allocated resources if possible
		if(currentImageView != null){
			currentImageView.releaseBitmap();
		}

		// release internal buffer resources in BitmapDecoder
		imageDecoder.release();

		if(cachedBitmaps != null){
			Iterator bitmap;
			for(bitmap = cachedBitmaps.iterator();bitmap.hasNext();){
				CachedBitmap b = (CachedBitmap) bitmap.next();
				if(b.bitmap != null){
					b.bitmap.recycle();
					b.bitmap = null;
				}
			}
			cachedBitmaps.clear();
		}

		// release possible allocated image resource
		releaseAdjacentImages();

		System.gc();
	}

	/**
	 * Home and Back clear pending loads and cancel a running download or delete with interruption.
	 * They then stop the executor as onDestroy does and finish the activity.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent anEvent) {
		switch (aKeyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				// stop currently submitted task
				loadQueue.clear();
				if ( currentTask != null && !currentTask.isDone()) {
					currentTask.cancel(true);
				}

				if ( executor != null ) {
					executor.shutdown();
					try {
						if ( !executor.awaitTermination(500,
								TimeUnit.MILLISECONDS)) {
							executor.shutdownNow();
						}
					} catch (InterruptedException e) {
						executor.shutdownNow();
						Thread.currentThread().interrupt();
					}
				}
				// perform exit task if user clicked back button
				finish();
				break;
			default:
				break;
		}
		return super.onKeyDown(aKeyCode, anEvent);
	}

	/**
	 * Counts and removes pages through the list it is given, which onCreate passes as pageViews,
	 * so files and pageViews are one list.
	 */
	public class PhotoPagerAdapter  extends PagerAdapter {
		private List files;

		public PhotoPagerAdapter(List aFiles) {
			files = aFiles;
		}

		@Override
		public Object instantiateItem(ViewGroup aContainer, int aPosition) {
			View lvView = inflater.inflate(R.layout.pb_photo_item, null);
			// The buttons stay disabled until MainHandler shows a loaded bitmap.
			deleteButton.setClickable(false);
			downloadButton.setClickable(false);
			pageViews.set(aPosition, lvView);
			aContainer.addView(lvView, 0);
			return lvView;
		}

		// important to release resources
		@Override
		public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject) {
			// After a delete the list may be shorter than the pager's old positions; positions
			// past its end are skipped.
			if (aPosition < files.size()) {
				aContainer.removeView((View) files.get(aPosition));
				pageViews.set(aPosition, null);
			}

		}

		@Override
		public boolean isViewFromObject(View aView, Object aObject) {
			return aView == aObject;
		}

		@Override
		public int getCount() {
			return files.size();
		}

	}

	// wrapper for image pending load request
	public class PendingLoad {
		public int position = -1;
		public int remoteId = -1;
	}

	/**
	 * Only scroll-state changes are used. A drag records its start page; settling updates
	 * lastPageIndex when the page changed, cancels the running load and loads around the new page.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				// dragging started
				case ViewPager.SCROLL_STATE_DRAGGING:
					pageScrolling = true;
					pageStartIndex = viewPager.getCurrentItem();
					break;
				// settling after dragging
				case ViewPager.SCROLL_STATE_SETTLING:
					if(pageScrolling && pageStartIndex != -1){
						if(pageStartIndex != viewPager.getCurrentItem())
							lastPageIndex = pageStartIndex;
					}
					pageScrolling = false;
					if(loadTask != null){
						loadTask.cancel(true);
					}
					loadAdjacentImages(viewPager.getCurrentItem());
					break;
			}
		}
	}

	/**
	 * A decoded bitmap together with the page index it belongs to; bitmap is set to null once
	 * recycled.
	 */
	class CachedBitmap{
		public Bitmap bitmap = null;
		public int index = -1;

		public CachedBitmap(Bitmap localBitmap, int localIndex) {
			bitmap = localBitmap;
			index = localIndex;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Registers this activity with GlobalInfo again, so it is current after returning from
		// another screen.
		super.onResume();
		// record current activity
		GlobalInfo.getInstance().setActivity(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		// When StorageUtils reports the app is not in the foreground, ExitApp's exitApp is called
		// before the normal stop.
		if(!StorageUtils.isAppForeground(PbPhotoActivity.this)){
			ExitApp.getInstance().exitApp();
		}
		super.onStop();
	}

}
