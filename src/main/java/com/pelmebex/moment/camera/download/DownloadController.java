/*
 * Downloads a list of camera media items into Pictures/Merlin under external storage on one
 * background thread, while a modal dialog shows counts and per-item progress. start() opens the
 * dialog, then submits DownloadTask to a single-thread executor and schedules ProgressTimerTask
 * every 100 ms. The task takes items from the head of pendingItems and hands each to activeItems,
 * where the timer reads the growing local file's length. Both background threads report to the
 * handler by message code, and they change pendingItems, activeItems, allItems and itemMap only
 * while holding this controller's lock. The back key or the exit button opens a quit dialog, and
 * message 5 replaces the progress dialog with a result dialog.
 */
package com.pelmebex.moment.camera.download;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.ExtendComponent.DownloadDialog;
import com.pelmebex.moment.camera.adapter.DownloadAdapter;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.dialog.ImageDialog;
import com.pelmebex.moment.camera.download.task.DownloadProgress;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadController {
    private Context context;
    public PlaybackManager downloader;
    private ExecutorService downloadExecutor;
    private boolean finished = false;
    private Future downloadFuture;
    private int successCount = 0;
    private LinkedList pendingItems;
    private LinkedList activeItems;
    private LinkedList allItems;
    private d currentItem;
    private HashMap itemMap = new HashMap();
    private DownloadAdapter adapter;
    private DownloadDialog progressDialog;
    private ImageDialog quitDialog;

    private int failCount = 0;
    private Timer timer;
    private ImageDialog completeDialog;
    public long progress;

    /**
     * The caller's list is kept by reference, so the task's removals also empty the caller's list,
     * while allItems keeps the full set for the adapter. Each pending item object gets one
     * DownloadItem in itemMap, starting at 0 downloaded and 0 percent.
     */
    public DownloadController(Context context, LinkedList pendingItems) {
        this.context = context;
        downloader = PlaybackManager.getInstance();
        this.pendingItems = pendingItems;
        activeItems = new LinkedList();
        allItems = new LinkedList();

        allItems.addAll(pendingItems);

        for (int i = 0; i < this.pendingItems.size(); i++) {
            DownloadItem downloadItem = new DownloadItem((d) this.pendingItems.get(i), ((d) this.pendingItems.get(i)).f(), 0, 0, false);
            this.itemMap.put(this.pendingItems.get(i), downloadItem);
        }
    }

    /**
     * The dialog and adapter are built first because handler messages 1 and 4, sent by the task
     * and timer, use adapter and progressDialog. The timer starts at once and fires every 100 ms.
     */
    public void start() {
        showProgress();
        downloadExecutor = Executors.newSingleThreadExecutor();
        downloadFuture = downloadExecutor.submit(new DownloadTask(), null);
        timer = new Timer();
        timer.schedule(new ProgressTimerTask(), 0L, 100L);
    }

    /**
     * Placeholders are filled as $1$ successes, $2$ items still pending and $3$ failures, so with
     * three items at the start the numbers are 0, 3 and 0.
     */
    public void showProgress() {
        this.adapter = new DownloadAdapter(this.context, this.itemMap, this.allItems, this.handler);
        String progress = this.context.getResources().getString(R.string.download_progress).replace("$1$", String.valueOf(this.successCount)).replace("$2$", String.valueOf(this.pendingItems.size())).replace("$3$", String.valueOf(this.failCount));
        this.progressDialog = new DownloadDialog(this.context, R.style.MyDialogs);
        // Not cancelable, so the back key cannot dismiss the dialog directly and reaches the key
        // listener below.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.progressDialog.setMessage(progress);
        this.progressDialog.setAdapter(this.adapter);

        this.progressDialog.getExitButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit button goes through message 3, which opens the same quit dialog as the
                // back key.
                handler.obtainMessage(3).sendToTarget();
            }
        });
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is asked once a press, on its release. Returning false
                // leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    showQuitDialog();
                }
                return false;
            }
        });
    }

    /**
     * A new quit dialog is built on every call; Cancel only closes it.
     */
    public void showQuitDialog() {
        this.quitDialog = new ImageDialog(this.context, R.style.MyDialogs);
        this.quitDialog.setCanceledOnTouchOutside(false);
        View view = this.quitDialog.showLayout(R.layout.dialog_quit_downlaod, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView quitText = (TextView) view.findViewById(R.id.tv_quit_download);
        LinearLayout quitCancel = (LinearLayout) view.findViewById(R.id.ll_quit_cancel);
        LinearLayout quitConfirm = (LinearLayout) view.findViewById(R.id.ll_quit_confirm);
        quitCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });
        quitConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pending items are cleared before the cancelDownload() check. They stay cleared
                // even when the check fails and both dialogs remain open.
                synchronized (DownloadController.this) {
                    pendingItems.clear();
                }
                if (!downloader.cancelDownload()) {
                    Toast.makeText(context, R.string.dialog_cancel_downloading_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a successful cancel the task finds pendingItems empty once its current
                // call returns, leaves its loop and sends message 5, which shows the result
                // dialog.
                progressDialog.dismiss();
                if (timer != null) {
                    timer.cancel();
                }
                Toast.makeText(context, R.string.dialog_cancel_downloading_succeeded, Toast.LENGTH_SHORT).show();
                quitDialog.dismiss();
            }
        });
    }

    /**
     * Fills $1$ with successes and $2$ with failures, so 4 downloaded and 1 failed gives the
     * numbers 4 and 1.
     */
    public void showCompleteDialog() {
        String result = this.context.getResources().getString(R.string.download_complete_result).replace("$1$", String.valueOf(this.successCount)).replace("$2$", String.valueOf(this.failCount));
        this.completeDialog = new ImageDialog(this.context, R.style.MyDialogs);
        this.completeDialog.setCanceledOnTouchOutside(false);
        View view = this.completeDialog.showLayout(R.layout.dialog_dowmload_complete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView downloadInfo = (TextView) view.findViewById(R.id.download_info);
        LinearLayout llSure = (LinearLayout) view.findViewById(R.id.ll_sure_download_complete);
        downloadInfo.setText(result);
        llSure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                completeDialog.dismiss();
            }
        });
    }

    /**
     * Both paths are made canonical, so ".." segments are resolved before the prefix test;
     * "../x.jpg" under ".../Pictures/Merlin/" becomes ".../Pictures/x.jpg" and fails. Adding the
     * separator keeps a sibling such as "MerlinX" from matching. Any IOException gives false.
     */
    private static boolean isInFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Per-item progress record that the adapter shows; done is set only after a successful
     * download.
     */
    public class DownloadItem extends DownloadProgress {
        public d media = null;
        public boolean done = false;

        public DownloadItem(d fileItem, long totalSize, long downloadedSize, int percent, boolean done) {
            this.media = fileItem;
            this.totalSize = totalSize;
            this.downloadedSize = downloadedSize;
            this.percent = percent;
            this.done = done;
        }
    }

    class DownloadTask implements Runnable {
        DownloadTask() {
        }

        /**
         * Counters are reset on each run. All the work below, including setRunning(false) and
         * message 5, happens only when external storage is mounted.
         */
        public void run() {
            DownloadController.this.finished = false;
            DownloadController.this.successCount = 0;
            DownloadController.this.failCount = 0;
            GlobalInfo.getInstance().setRunning(true);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String folder = Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/";
                File folderFile = new File(folder);
                if (!folderFile.exists()) {
                    // The folder is created if needed, so the existence check on each local file
                    // runs against a real directory.
                    folderFile.mkdirs();
                }
                // 1 marks a video and 2 an image; it is set in the same branch that starts a
                // download, so it always matches the item on success.
                int type = 0;
                while (!DownloadController.this.pendingItems.isEmpty()) {
                    d fileItem;
                    DownloadItem downloadItem;
                    // The lists are shared with the timer and the main thread, so they are changed
                    // only under this object's lock; a quit may have emptied the list meanwhile.
                    synchronized (DownloadController.this) {
                        if (DownloadController.this.pendingItems.isEmpty()) {
                            break;
                        }
                        fileItem = (d) DownloadController.this.pendingItems.getFirst();
                        DownloadController.this.currentItem = fileItem;
                        downloadItem = new DownloadItem(fileItem, fileItem.f(), 0L, 0, false);
                        DownloadController.this.activeItems.addLast(downloadItem);
                    }
                    File localFile = new File(folder + fileItem.c());
                    // A name that resolves outside the folder is counted as a failure and dropped
                    // from both lists without touching storage.
                    if (!isInFolder(folder, fileItem.c())) {
                        synchronized (DownloadController.this) {
                            DownloadController.this.pendingItems.remove(fileItem);
                            DownloadController.this.activeItems.remove(downloadItem);
                        }
                        DownloadController.this.failCount += 1;
                        DownloadController.this.handler.obtainMessage(4).sendToTarget();
                        continue;
                    }
                    // already downloaded completely: count it and skip
                    if ((localFile.exists()) && (localFile.length() == fileItem.f())) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // The item stays in activeItems, so the timer finds the local length equal
                        // to f(), reports 100 and then removes it.
                        synchronized (DownloadController.this) {
                            DownloadController.this.pendingItems.remove(fileItem);
                        }
                        DownloadController.this.successCount += 1;

                        DownloadController.this.handler.obtainMessage(4).sendToTarget();
                        Log.e("devtag", "hasDownload =" + DownloadController.this.successCount);
                    } else {
                        String fileName = null;
                        Boolean download = Boolean.valueOf(false);
                        // An item that is neither ICH_TYPE_VIDEO nor ICH_TYPE_IMAGE leaves
                        // download false and is counted as a failure.
                        if (fileItem.e() == e.ICH_TYPE_VIDEO) {
                            fileName = fileItem.c();
                            download = Boolean.valueOf(downloader.downloadFile(fileItem, folder + fileName));
                            type = 1;
                        } else if (fileItem.e() == e.ICH_TYPE_IMAGE) {
                            fileName = fileItem.c();
                            download = Boolean.valueOf(downloader.downloadFile(fileItem, folder + fileName));
                            type = 2;
                        }
                        // On failure the active entry is removed so the timer stops polling a
                        // partial file.
                        if (!download) {
                            synchronized (DownloadController.this) {
                                DownloadController.this.pendingItems.remove(fileItem);
                                DownloadController.this.activeItems.remove(downloadItem);
                            }
                            DownloadController.this.failCount += 1;
                            DownloadController.this.handler.obtainMessage(4).sendToTarget();

                        } else {
                            // On success the active entry is left for the timer, which removes it
                            // when the local length reaches f().
                            synchronized (DownloadController.this) {
                                DownloadController.this.pendingItems.remove(fileItem);
                                ((DownloadItem) DownloadController.this.itemMap.get(fileItem)).done = true;
                            }
                            DownloadController.this.successCount += 1;
                            DownloadController.this.handler.obtainMessage(4).sendToTarget();
                            Log.e("devtag", "hasDownload =" + DownloadController.this.successCount);
                            if (type == 1) {
                                // Names ending in ".mov" or ".MOV" get "video/mov" and all others
                                // "video/mp4", so "clip.MOV" becomes video/mov and "clip.mp4"
                                // becomes video/mp4.
                                String mimeType = !fileName.endsWith(".mov") && !fileName.endsWith(".MOV") ? "video/mp4" : "video/mov";
                                // Videos are inserted into the media store directly; images go
                                // through a media scan.
                                MediaHelper.insertVideo(DownloadController.this.context, folder + fileItem.c(), mimeType);
                            } else {
                                MediaHelper.scanMedia(DownloadController.this.context, folder + fileItem.c());
                            }
                        }
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Reached when the list empties, whether by finishing or because the quit dialog
                // cleared it.
                GlobalInfo.getInstance().setRunning(false);
                DownloadController.this.finished = true;
                DownloadController.this.handler.obtainMessage(5).sendToTarget();
            }
        }
    }

    class ProgressTimerTask extends TimerTask {
        ProgressTimerTask() {
        }

        /**
         * Only the head of activeItems is examined each tick, so items are reported one at a time
         * in download order.
         */
        public void run() {
            synchronized (DownloadController.this) {
                if (!DownloadController.this.activeItems.isEmpty()) {
                    String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/";
                    d fileItem = ((DownloadItem) DownloadController.this.activeItems.getFirst()).media;
                    // An item removed from itemMap by message 2 is dropped without a report.
                    if (!DownloadController.this.itemMap.containsKey(fileItem)) {
                        DownloadController.this.activeItems.removeFirst();
                        return;
                    }
                    File localFile = new File(path + fileItem.c());
                    // File.length() returns 0 for a missing file, so a download that has not begun
                    // yet shows 0.
                    long length = localFile.length();
                    if (localFile != null) {
                        if (length == fileItem.f()) {
                            DownloadController.this.progress = 100L;
                            DownloadController.this.activeItems.removeFirst();
                        } else {
                            // Integer percentage: with f() at 2000000 and 500000 on disk,
                            // 500000*100/2000000 gives 25.
                            DownloadController.this.progress = (localFile.length() * 100L / fileItem.f());
                        }
                    } else {
                        DownloadController.this.progress = 0L;
                    }
                    if (DownloadController.this.itemMap.containsKey(fileItem)) {
                        DownloadItem downloadItem = (DownloadItem) DownloadController.this.itemMap.get(fileItem);
                        downloadItem.downloadedSize = length;
                        downloadItem.percent = ((int) DownloadController.this.progress);
                        // The percentage goes in arg1 and the item in obj; the handler applies it
                        // later on its own thread.
                        DownloadController.this.handler.obtainMessage(1, (int) DownloadController.this.progress, 0, downloadItem).sendToTarget();
                    }
                }
            }
        }
    }

    // 1: item progress, 2: item cancelled, 3: ask to quit, 4: counters changed, 5: all done
    Handler handler = new Handler() {
        // Runs on the looper of the thread that built this controller, so UI changes stay off the
        // download and timer threads.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 1:
                    d updatedFile = ((DownloadItem) msg.obj).media;
                    synchronized (DownloadController.this) {
                        // The same DownloadItem is stored again and the list redrawn with its new
                        // size and percent.
                        itemMap.put(updatedFile, (DownloadItem) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                case 2:
                    d cancelledFile = (d) msg.obj;
                    String fileName;
                    // Only the item in progress needs the cancelDownload() check and removal of
                    // its partial file. If the check fails, or the file is missing or outside the
                    // folder, the item stays in all lists.
                    if (currentItem == cancelledFile) {
                        if (!downloader.cancelDownload()) {
                            Toast.makeText(context, R.string.dialog_cancel_downloading_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The partial file is found by the current item's name in the download
                        // folder.
                        fileName = currentItem.c();
                        String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/" + fileName;
                        File localFile = new File(path);
                        if ((localFile == null) || (!localFile.exists())
                                || !isInFolder(Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/", fileName)) {
                            return;
                        }
                        if (localFile.delete()) {
                            Log.d("2222", "delete file success == " + path);
                        }
                    }
                    // For an item that is not yet downloading, nothing is cancelled and it is only
                    // removed below.
                    Toast.makeText(context, R.string.dialog_cancel_downloading_succeeded, Toast.LENGTH_SHORT).show();
                    synchronized (DownloadController.this) {
                        itemMap.remove(cancelledFile);
                        allItems.remove(cancelledFile);
                        pendingItems.remove(cancelledFile);
                    }
                    adapter.notifyDataSetChanged();
                    // The pending count is recomputed after the removal, so the message shows one
                    // fewer item.
                    String progress = context.getResources().getString(R.string.download_progress).replace("$1$", String.valueOf(successCount)).replace("$2$", String.valueOf(pendingItems.size())).replace("$3$", String.valueOf(failCount));
                    progressDialog.setMessage(progress);
                    return;
                case 3:
                    showQuitDialog();
                    return;
                case 4:
                    // Sent after every success or failure, so the counts follow each item.
                    String progress2 = context.getResources().getString(R.string.download_progress).replace("$1$", String.valueOf(successCount)).replace("$2$", String.valueOf(pendingItems.size())).replace("$3$", String.valueOf(failCount));
                    progressDialog.setMessage(progress2);
                    return;
                case 5:
                    // The progress dialog and timer may already be gone after a quit, so both are
                    // checked and then the result dialog is shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    showCompleteDialog();
                    return;
            }
        }
    };
}
