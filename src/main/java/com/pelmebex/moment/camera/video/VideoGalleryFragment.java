/*
 * Shows the camera's video files in a grid with sticky date headers, and lets the user open one
 * for playback or select several to delete or download. onActivityCreated wires the views and
 * submits LoadVideosTask to a single-thread executor. That task fetches every file from
 * PlaybackManager, keeps the video items, builds date headers, publishes the list to GlobalInfo
 * and posts MOVIE_ITEM_LIST_READY, so the handler builds the VideoGridAdapter on the UI thread.
 * Selection lives in selectedFiles (the items) and selectionMap (keyed by each item's a() value),
 * together with the static mode and pendingAction flags. Deletes run as DeleteTask on the same
 * executor and report back through the handler.
 */
package com.pelmebex.moment.camera.video;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.adapter.DownloadItem;
import com.pelmebex.moment.camera.adapter.VideoGridAdapter;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.dialog.DeleteDialog;
import com.pelmebex.moment.camera.dialog.ImageDialog;
import com.pelmebex.moment.camera.download.DownloadController;
import com.pelmebex.moment.camera.download.StorageUtils;
import com.pelmebex.moment.camera.download.ThumbnailLoader;
import com.pelmebex.moment.camera.activity.PbVideoActivity;
import com.pelmebex.moment.camera.global.App.ExitApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VideoGalleryFragment extends Fragment implements View.OnClickListener {

    // Selection modes
    private static final int IMAGE_GALLERY_SINGLE_CHK = 1;
    /**
     * Values for mode: single mode opens the tapped video, and multi mode (entered by a long press
     * or select-all) toggles the tapped item's selection.
     */
    private static final int IMAGE_GALLERY_MULTI_CHK = 2;

    // Pending batch actions
    private static final int ACTION_NULL = 1;
    /**
     * Values for pendingAction, which the delete and download buttons set and the handler's result
     * cases check before acting.
     */
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_DOWNLOAD = 4;

    // Handler message codes
    private static final int MOVIE_ITEM_LIST_READY = 1;
    private static final int VIDEO_ITEM_DOWNLOAD_COMPLETED = 2;
    private static final int VIDEO_ITEM_DOWNLOAD_FAILED = 3;
    private static final int MOVIE_ITEM_BATCH_DELETED = 4;
    private static final int MOVIE_ITEM_BATCH_DELETE_FAILED = 5;
    /**
     * Carries a ThumbnailLoader.LoadRequest in msg.obj, whose id is matched against view tags in
     * the grid.
     */
    private static final int GALLERY_ITEM_BITMAP_READY = 10;
    private static final int ITEM_STATE_GALLERY_LOAD_COMPLETE = 12;
    private static final int MOVIE_ITEM_DELETED = 13;

    /**
     * Only feeds spinnerAdapter.
     */
    private static final String[] tabNames = {"Photo", "Video"};
    /**
     * Static, so each new instance of this fragment overwrites the grid reference and animations
     * set by an earlier one.
     */
    private static StickyGridHeadersGridView videoGrid;
    private static Animation showAnimation;
    private static Animation hideAnimation;
    /**
     * mode, pendingAction and nextDateIndex are static and outlive a single fragment instance,
     * while dateIndexMap is per instance, so a new instance starts numbering dates from the last
     * value reached.
     */
    private static int mode = IMAGE_GALLERY_SINGLE_CHK;
    private static int pendingAction = ACTION_NULL;
    private static int nextDateIndex = 1;
    /**
     * Created at the end of onActivityCreated and handed by reference to the adapter, so adding or
     * removing items here changes what the adapter draws.
     */
    private List selectedFiles;
    /**
     * Created lazily by DeleteTask and refilled on each batch delete; the handler reads it after
     * MOVIE_ITEM_BATCH_DELETED.
     */
    private LinkedList failedFiles;
    /**
     * Rebuilt from selectedFiles on each confirmed download and handed to DownloadController.
     */
    private LinkedList downloadQueue;
    /**
     * Maps an item's a() value to Boolean; deselecting stores false rather than dropping the key,
     * so checks must read the value as well as the key.
     */
    private Map selectionMap;
    private Resources resources;
    private int displayWidth;
    /**
     * The a() value of the item toggled most recently.
     */
    private int currentItemId;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Keyed by the int id also used as the ImageView tag; capacity and sizes are both counted in
     * kilobytes.
     */
    private LruCache<Integer, ThumbnailLoader.LoadRequest> bitmapCache;
    private ArrayList itemList;
    private ProgressDialog loadingDialog;
    private ImageDialog deleteDialog;
    private ImageDialog downloadDialog;
    private ImageDialog failedDialog;
    private DeleteDialog progressDialog;
    private FrameLayout bottomBar;
    private ImageButton cancelButton;
    private TextView selectionCountText;
    private ImageButton selectAllButton;
    private ImageButton deleteButton;
    private ImageButton downloadButton;
    private int windowHeight;
    private int windowWidth;
    private TextView cancelText;
    private ProgressBar loadingBar;
    private ExecutorService executor;
    private Future loadFuture;
    private Future secondaryFuture;
    private VideoGridAdapter videoAdapter;
    private ArrayAdapter spinnerAdapter;
    /**
     * Assigned on the executor thread by LoadVideosTask and re-read from GlobalInfo in onResume;
     * the adapter holds this same list.
     */
    private List videoList;
    private PlaybackManager mediaRepository = PlaybackManager.getInstance();
    /**
     * Example: a 256 MB heap limit gives 262144 KB here and a 32768 KB thumbnail cache on the next
     * line.
     */
    final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSizeKb = maxMemoryKb / 8;
    private boolean allSelected = false;
    public CameraSettings cameraSettings = CameraSettings.getInstance();
    /**
     * Incremented in entryRemoved for every removed entry, including replacements and evictAll,
     * not only LRU evictions.
     */
    int evictedCount = 0;
    /**
     * Blocks a second tap while the playback screen is being launched, and is reset on every path
     * out of that branch.
     */
    private boolean itemClickEnabled = true;
    /**
     * One DownloadItem per video whose date string has at least eight characters, rebuilt by
     * buildDateHeaders and shared with the adapter.
     */
    private List dateHeaders = new ArrayList();
    private Map dateIndexMap = new HashMap();
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the fragment;
     * worker tasks reach the UI only through sendMessage to this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MOVIE_ITEM_LIST_READY: {
                    // With an empty list no adapter is created, so videoAdapter stays null and
                    // onResume later returns early.
                    if (videoList.size() <= 0) {
                        loadingBar.setVisibility(View.GONE);
                        return;
                    }
                    // The adapter gets the live list, cache, selection and header objects, not
                    // copies, so later changes to them show up after a notify call.
                    videoAdapter = new VideoGridAdapter(getActivity(), handler, videoList, displayWidth, bitmapCache, selectedFiles, dateHeaders, videoGrid);
                    videoGrid.setAdapter(videoAdapter);
                    break;
                }
                case MOVIE_ITEM_DELETED:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case ITEM_STATE_GALLERY_LOAD_COMPLETE:
                    loadingBar.setVisibility(View.GONE);
                    break;
                // Code 11 is accepted and ignored.
                case 11:
                    break;
                case GALLERY_ITEM_BITMAP_READY: {
                    ThumbnailLoader.LoadRequest loadRequest = (ThumbnailLoader.LoadRequest) msg.obj;
                    // The lookup by tag finds the view only while the item is still on screen; a
                    // recycled or scrolled-off view means the bitmap is neither shown nor cached.
                    ImageView iv = (ImageView) videoGrid.findViewWithTag(loadRequest.id);
                    if (iv != null && loadRequest.bitmap != null) {
                        cacheBitmap(loadRequest.id, loadRequest);
                        iv.setImageBitmap(loadRequest.bitmap);
                    }
                    break;
                }
                case VIDEO_ITEM_DOWNLOAD_COMPLETED:
                    // Ignored unless a download was started here; on success the flag goes back to
                    // ACTION_NULL and the selection is cleared.
                    if (pendingAction == ACTION_DOWNLOAD) {
                        Toast.makeText(getActivity(), "Download to /DCIM/Camera/.", Toast.LENGTH_LONG).show();
                        pendingAction = ACTION_NULL;
                        resetSelection();
                    }
                    break;
                case VIDEO_ITEM_DOWNLOAD_FAILED:
                    if (pendingAction == ACTION_DOWNLOAD) {
                        pendingAction = ACTION_NULL;
                        resetSelection();
                        Toast.makeText(getActivity(), R.string.gallery_download_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reconciles the list after DeleteTask. Example: 5 selected and 2 failed leaves 3
                // in deletedFiles, and those 3 are removed from videoList. The 2 failures are put
                // back into selectionMap and kept in selectedFiles, but resetSelection at the end
                // of this case clears both.
                case MOVIE_ITEM_BATCH_DELETED: {
                    progressDialog.dismiss();
                    LinkedList deletedFiles = new LinkedList();
                    deletedFiles.addAll(selectedFiles);
                    selectionMap.clear();
                    // Files that could not be deleted stay selected
                    if (!failedFiles.isEmpty()) {
                        deletedFiles.removeAll(failedFiles);
                        for (int i = 0; i < failedFiles.size(); i++) {
                            selectionMap.put(((d) failedFiles.get(i)).a(), true);
                        }
                    }
                    // removeAll matches by the items' equals, so the list must hold the same item
                    // objects that were selected.
                    videoList.removeAll(deletedFiles);
                    // Headers are rebuilt so their count matches the shortened list before the
                    // adapter is notified.
                    buildDateHeaders();
                    GlobalInfo.getInstance().setFileList(videoList);
                    if (!deletedFiles.isEmpty()) {
                        selectedFiles.removeAll(deletedFiles);
                    }
                    videoAdapter.notifyDataSetChanged();
                    // $1$ takes the selected count and $2$ the list size, e.g. 2 and 10.
                    String selectionText = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(videoList.size()));
                    selectionCountText.setText(selectionText);
                    // Cleared before resetSelection runs, so that method skips its ACTION_DELETE
                    // branch.
                    pendingAction = ACTION_NULL;
                    if (!failedFiles.isEmpty()) {
                        showFailedDeleteDialog();
                    }
                    resetSelection();
                    break;
                }
                // Closes the progress dialog, clears the selection and shows the single-file
                // failure toast, without touching the list.
                case MOVIE_ITEM_BATCH_DELETE_FAILED:
                    progressDialog.dismiss();
                    resetSelection();
                    Toast.makeText(getActivity(), R.string.gallery_delete_failed_single, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Builds the message from the handler's pool and queues it to the handler's thread.
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Puts only when no entry exists, because putting over an existing key makes entryRemoved
     * recycle the old bitmap, which may still be shown in a grid cell.
     */
    private void cacheBitmap(int fileId, ThumbnailLoader.LoadRequest loadRequest) {
        if (this.getCachedBitmap(fileId) == null) {
            bitmapCache.put(fileId, loadRequest);
        }
    }

    /**
     * Flips the selection of the item at position by its a() key, shows or hides the tapped cell's
     * badge, then refreshes the count text and select-all icon. Example: with 10 items, selecting
     * the tenth makes the counts equal, so the all-choice icon is shown and allSelected becomes
     * true.
     */
    private void toggleSelection(View view, int position) {
        currentItemId = ((d) videoList.get(position)).a();
        if (selectionMap.containsKey(currentItemId) && ((Boolean) selectionMap.get(currentItemId)).booleanValue()) {
            View editIcon = view.findViewById(R.id.edit_icon_light);
            editIcon.setVisibility(View.GONE);
            selectedFiles.remove(videoList.get(position));
            selectionMap.remove(currentItemId);
            selectionMap.put(currentItemId, false);
        } else {
            View editIcon = view.findViewById(R.id.edit_icon_light);
            editIcon.setVisibility(View.VISIBLE);
            selectedFiles.add(videoList.get(position));
            selectionMap.put(currentItemId, true);
        }
        String selectionText = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(videoList.size()));
        selectionCountText.setText(selectionText);
        // Both branches keep the bottom bar visible; only the select-all icon and flag differ.
        if (selectedFiles.size() == videoList.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnimation);
            selectAllButton.setBackgroundResource(R.mipmap.moment_all_choice);
            allSelected = true;
        } else if (selectedFiles.size() < videoList.size()) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAnimation(showAnimation);
            selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
            allSelected = false;
        }
    }

    /**
     * Walks selectedFiles to hide badges, so it must run before that list is cleared; items
     * without a view on screen are skipped because findViewWithTag returns null.
     */
    private void clearItemBadges() {
        for (int i = 0; i < selectedFiles.size(); i++) {
            int fileId = ((d) selectedFiles.get(i)).a();
            ImageView itemIcon = (ImageView) videoGrid.findViewWithTag(fileId);
            if (itemIcon != null) {
                View itemView = (View) itemIcon.getParent();
                if (itemView != null) {
                    View editIcon = itemView.findViewById(R.id.edit_icon_light);
                    editIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    // Builds one header entry per file, formatted as yyyy-MM-dd, and numbers each distinct date
    private void buildDateHeaders() {
        dateHeaders.clear();
        for (int i = 0; i < videoList.size(); i++) {
            String fileDate = ((d) videoList.get(i)).d();
            if (fileDate.length() >= 8) {
                fileDate = fileDate.substring(0, 4) + "-" + fileDate.substring(4, 6) + "-" + fileDate.substring(6, 8);
                DownloadItem headerItem = new DownloadItem(fileDate);
                dateHeaders.add(headerItem);
            }
        }
        ListIterator it = dateHeaders.listIterator();
        while (it.hasNext()) {
            DownloadItem item = (DownloadItem) it.next();
            String dateStr = item.getFileName();
            if (!dateIndexMap.containsKey(dateStr)) {
                item.setProgress(nextDateIndex);
                dateIndexMap.put(dateStr, nextDateIndex);
                nextDateIndex = nextDateIndex + 1;
            } else {
                item.setProgress(((Integer) dateIndexMap.get(dateStr)).intValue());
            }
        }
    }

    /**
     * Returns to single mode and empties both selection structures, hiding badges first while
     * selectedFiles still lists the items. It does not hide the bottom bar or change the count
     * text.
     */
    private void resetSelection() {
        mode = IMAGE_GALLERY_SINGLE_CHK;
        clearItemBadges();
        selectedFiles.clear();
        selectionMap.clear();
        if (pendingAction == ACTION_DELETE) {
            videoList.removeAll(selectedFiles);
            GlobalInfo.getInstance().setFileList(videoList);
        }
        allSelected = false;
    }

    /**
     * Hides the selection UI and badges without emptying selectedFiles or selectionMap.
     */
    private void hideBottomBar() {
        mode = IMAGE_GALLERY_SINGLE_CHK;
        clearItemBadges();
        selectionCountText.setText("");
        bottomBar.setAnimation(hideAnimation);
        bottomBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
    }

    /**
     * Returns null when the id was never cached or has been evicted.
     */
    public ThumbnailLoader.LoadRequest getCachedBitmap(Integer resourceId) {
        return bitmapCache.get(resourceId);
    }

    /**
     * $2$ takes the number of failures from the last DeleteTask run, so this must be called after
     * that task has filled failedFiles.
     */
    public void showFailedDeleteDialog() {
        failedDialog = new ImageDialog(getActivity(), R.style.MyDialogs);
        failedDialog.setCanceledOnTouchOutside(false);
        View dialogView = failedDialog.showLayout(R.layout.gallery_dialog_delete_failed, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        String failedText = resources.getString(R.string.dialog_deleting_failed_multi).replace("$2$", String.valueOf(failedFiles.size()));
        TextView tvFailedInfo = (TextView) dialogView.findViewById(R.id.failed_info);
        tvFailedInfo.setText(failedText);
        LinearLayout llConfirm = (LinearLayout) dialogView.findViewById(R.id.ll_delete_failed_confirm);
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
    }

    /**
     * Clears selection UI and state first, then stops the thumbnail loader. evictAll runs
     * entryRemoved for every entry, so all cached bitmaps are recycled.
     */
    public void releaseResources() {
        hideBottomBar();
        resetSelection();
        thumbnailLoader.clear();
        thumbnailLoader.shutdown();
        bitmapCache.evictAll();
        System.gc();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalInfo.getInstance().setActivity(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // sizeOf reports kilobytes to match the capacity. Example: a 200x150 ARGB_8888 bitmap is
        // 120000 bytes and counts as 117.
        bitmapCache = new LruCache<Integer, ThumbnailLoader.LoadRequest>(cacheSizeKb) {
            @Override
            protected int sizeOf(Integer key, ThumbnailLoader.LoadRequest loadRequest) {
                return loadRequest.bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, ThumbnailLoader.LoadRequest oldRequest, ThumbnailLoader.LoadRequest newRequest) {
                super.entryRemoved(evicted, key, oldRequest, newRequest);
                if (oldRequest != null) {
                    oldRequest.bitmap.recycle();
                    oldRequest.bitmap = null;
                    VideoGalleryFragment.this.evictedCount++;
                }
            }
        };
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_title);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_hide_title);
        // Keeps the last animation frame applied after it ends.
        showAnimation.setFillAfter(true);
        hideAnimation.setFillAfter(true);
        bottomBar = (FrameLayout) getActivity().findViewById(R.id.album_bottom);
        cancelButton = (ImageButton) getActivity().findViewById(R.id.rel_preview_cancel);
        selectionCountText = (TextView) getActivity().findViewById(R.id.tv_number_selected);
        cancelText = (TextView) getActivity().findViewById(R.id.tv_cancel);
        selectAllButton = (ImageButton) getActivity().findViewById(R.id.ib_select_all);
        deleteButton = (ImageButton) getActivity().findViewById(R.id.btn_delete);
        downloadButton = (ImageButton) getActivity().findViewById(R.id.btn_download);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        selectionMap = new HashMap();
        loadingBar = (ProgressBar) getActivity().findViewById(R.id.loadingBar_video);
        videoGrid = (StickyGridHeadersGridView) getActivity().findViewById(R.id.video_wall);
        resources = getResources();
        executor = Executors.newSingleThreadExecutor();
        thumbnailLoader = ThumbnailLoader.getInstance();
        thumbnailLoader.init();
        spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, tabNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoGrid.setVisibility(View.VISIBLE);
        // Submits the load at most once per loadFuture, and only while the executor accepts work.
        if (loadFuture == null && !executor.isShutdown()) {
            loadFuture = executor.submit(new LoadVideosTask(), null);
        }
        loadingBar.setVisibility(View.VISIBLE);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // In single mode a tap opens PbVideoActivity with the tapped position as curIndex,
                // unless the camera settings report no video playback. In multi mode it toggles
                // selection instead.
                if (mode == IMAGE_GALLERY_SINGLE_CHK) {
                    if (itemClickEnabled) {
                        itemClickEnabled = false;
                        if (!cameraSettings.isVideoPlaybackSupported()) {
                            Toast.makeText(getActivity(), R.string.gallery_view_video_not_supported, Toast.LENGTH_SHORT).show();
                            itemClickEnabled = true;
                            return;
                        }
                        Intent videoIntent = new Intent();
                        // Thumbnail work is cleared before leaving for the playback screen.
                        thumbnailLoader.clear();
                        videoIntent.putExtra("curIndex", position);
                        videoIntent.setClass(getActivity(), PbVideoActivity.class);
                        startActivity(videoIntent);
                        itemClickEnabled = true;
                        return;
                    }
                    return;
                }
                toggleSelection(view, position);
            }
        });
        videoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // A long press in single mode switches to multi mode and shows the selection bar,
                // then toggles the pressed item as well. Returning true consumes the press, so the
                // click listener does not also fire.
                if (mode == IMAGE_GALLERY_SINGLE_CHK) {
                    mode = IMAGE_GALLERY_MULTI_CHK;
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setAnimation(showAnimation);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    String selectionText = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(videoList.size()));
                    selectionCountText.setText(selectionText);
                }
                toggleSelection(view, position);
                return true;
            }
        });
        selectedFiles = new ArrayList();
        downloadQueue = new LinkedList();
        itemList = new ArrayList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same steps as hideBottomBar after resetSelection, and it also hides the cancel
            // label.
            case R.id.rel_preview_cancel: {
                resetSelection();
                cancelText.setVisibility(View.GONE);
                selectionCountText.setText("");
                bottomBar.setAnimation(hideAnimation);
                bottomBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
                break;
            }
            // Switches between everything selected and nothing selected. Example: with 8 items and
            // allSelected false, all 8 go into selectedFiles and into selectionMap as true.
            case R.id.ib_select_all: {
                if (mode == IMAGE_GALLERY_SINGLE_CHK) {
                    mode = IMAGE_GALLERY_MULTI_CHK;
                }
                if (!allSelected) {
                    if (selectedFiles != null) {
                        selectedFiles.clear();
                    }
                    selectedFiles.addAll(videoList);
                    if (selectionMap != null) {
                        selectionMap.clear();
                    }
                    for (int i = 0; i < videoList.size(); i++) {
                        selectionMap.put(((d) videoList.get(i)).a(), true);
                    }
                    allSelected = true;
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setAnimation(showAnimation);
                    selectAllButton.setBackgroundResource(R.mipmap.moment_all_choice);
                } else if (allSelected) {
                    if (selectedFiles != null) {
                        selectedFiles.clear();
                    }
                    if (selectionMap != null) {
                        selectionMap.clear();
                    }
                    bottomBar.setAnimation(hideAnimation);
                    bottomBar.setVisibility(View.GONE);
                    allSelected = false;
                    selectAllButton.setBackgroundResource(R.mipmap.moment_no_choice);
                }
                String selectionText = resources.getString(R.string.gallery_selection_count).replace("$1$", String.valueOf(selectedFiles.size())).replace("$2$", String.valueOf(videoList.size()));
                selectionCountText.setText(selectionText);
                // Badges are redrawn from the shared selection through the adapter, since this
                // branch does not touch cell views directly.
                videoAdapter.notifyDataSetChanged();
                cancelButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btn_delete:
                // An empty selection only shows a toast; pendingAction is left unchanged.
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                pendingAction = ACTION_DELETE;
                String deleteText = resources.getString(R.string.gallery_delete_files);
                String deleteInfo = deleteText.replace("$1$", String.valueOf(selectedFiles.size()));
                deleteDialog = new ImageDialog(getActivity(), R.style.MyDialogs);
                deleteDialog.setCanceledOnTouchOutside(false);
                View deleteView = deleteDialog.showLayout(R.layout.dialog_img_delete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvDeleteNum = (TextView) deleteView.findViewById(R.id.tv_delete_num);
                tvDeleteNum.setText(deleteInfo);
                LinearLayout llCancel = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_cancel);
                LinearLayout llConfirm = (LinearLayout) deleteView.findViewById(R.id.ll_preview_del_sure);
                llCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                llConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        progressDialog = new DeleteDialog(getActivity(), R.style.MyDialogs);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.showLayout(R.layout.dialog_delete_progress, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Runs on the same single-thread executor, so it starts only after any
                        // queued load has finished.
                        executor.submit(new DeleteTask(), null);
                    }
                });
                break;
            case R.id.btn_download:
                // The download confirmation needs a non-empty selection and enough free space.
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.gallery_no_file_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                pendingAction = ACTION_DOWNLOAD;
                long totalSize = 0;
                for (int i = 0; i < selectedFiles.size(); i++) {
                    totalSize += ((d) selectedFiles.get(i)).f();
                }
                // Sums each selected item's f() value; a total equal to or above the available
                // bytes is rejected and pendingAction is reset.
                if (StorageUtils.availableBytes() <= totalSize) {
                    Toast.makeText(getActivity(), R.string.dialog_card_full, Toast.LENGTH_LONG).show();
                    pendingAction = ACTION_NULL;
                    return;
                }
                // Total size in megabytes, split into minutes and seconds for the message
                long totalMb = (totalSize / 1024) / 1024;
                // Example: 157286400 bytes is 150 MB, which gives 2 for $2$ and 30 for $3$.
                long durationMinutes = totalMb / 60;
                long durationSeconds = totalMb % 60;
                String downloadText = resources.getString(R.string.gallery_download_with_vid_msg);
                String downloadInfo = downloadText.replace("$1$", String.valueOf(selectedFiles.size())).replace("$3$", String.valueOf(durationSeconds)).replace("$2$", String.valueOf(durationMinutes));
                downloadDialog = new ImageDialog(getActivity(), R.style.MyDialogs);
                downloadDialog.setCanceledOnTouchOutside(false);
                View downloadView = downloadDialog.showLayout(R.layout.dialog_img_download, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvDownloadInfo = (TextView) downloadView.findViewById(R.id.tv_download_num);
                tvDownloadInfo.setText(downloadInfo);
                LinearLayout llDownloadCancel = (LinearLayout) downloadView.findViewById(R.id.ll_img_download_cancel);
                LinearLayout llDownloadConfirm = (LinearLayout) downloadView.findViewById(R.id.ll_img_download_sure);
                llDownloadCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                    }
                });
                llDownloadConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                        // The queue is rebuilt in selection order before resetSelection clears
                        // selectedFiles, so the controller keeps its own filled list while the
                        // selection is emptied.
                        downloadQueue.clear();
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            downloadQueue.addLast(selectedFiles.get(i));
                        }
                        DownloadController downloadController = new DownloadController(getActivity(), downloadQueue);
                        downloadController.start();
                        resetSelection();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        videoAdapter = new VideoGridAdapter(getActivity(), handler, videoList, displayWidth, bitmapCache, selectedFiles, dateHeaders, videoGrid);
        videoAdapter.setConfigChanged(true);
        videoGrid.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetInvalidated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on and goes fullscreen on the host activity's window, then inflates
        // without a parent.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return inflater.inflate(R.layout.fragment_video, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadFuture != null && !loadFuture.isDone()) {
            loadFuture.cancel(true);
        }
        if (secondaryFuture != null && !secondaryFuture.isDone()) {
            secondaryFuture.cancel(true);
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(1L, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        thumbnailLoader.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the host activity with ExitApp and GlobalInfo on every resume.
        ExitApp.getInstance().addActivity(getActivity());
        GlobalInfo.getInstance().setActivity(getActivity());
        // The list is re-read from GlobalInfo on every resume, and headers are rebuilt, so changes
        // made elsewhere to the shared list show up. Before the first load there is no adapter and
        // nothing is refreshed, and the list the load task is filling is left to it.
        if (videoAdapter == null) {
            return;
        }
        videoList = GlobalInfo.getInstance().getFileList();
        if (videoList == null) {
            return;
        }
        buildDateHeaders();
        videoAdapter.setConfigChanged(true);
        videoAdapter.notifyDataSetChanged();
        videoGrid.invalidate();
    }

    @Override
    public void onStart() {
        // Re-initialises the thumbnail loader and replaces the executor if onStop shut it down, so
        // later deletes can still be submitted.
        super.onStart();
        thumbnailLoader.init();
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shutdown happens only when the app has left the foreground. onStart makes a new executor
        // when the app comes back.
        if (!StorageUtils.isAppForeground(getActivity())) {
            if (loadFuture != null && !loadFuture.isDone()) {
                loadFuture.cancel(true);
            }
            if (secondaryFuture != null && !secondaryFuture.isDone()) {
                secondaryFuture.cancel(true);
            }
            // Same shutdown sequence as onDestroy: wait up to one second, then force it.
            executor.shutdown();
            try {
                if (!executor.awaitTermination(1L, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException ex) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            thumbnailLoader.clear();
        }
    }

    class DeleteTask implements Runnable {
        /**
         * Runs on the executor thread and iterates selectedFiles directly, so the selection must
         * not change while it runs. It always sends MOVIE_ITEM_BATCH_DELETED, even when every
         * delete fails; the handler tells the cases apart through failedFiles.
         */
        @Override
        public void run() {
            boolean deleted;
            if (failedFiles == null) {
                failedFiles = new LinkedList();
            } else {
                failedFiles.clear();
            }
            for (d fileItem : (List<d>) selectedFiles) {
                deleted = mediaRepository.deleteFile(fileItem);
                if (!deleted) {
                    failedFiles.add(fileItem);
                }
            }
            sendMessage(MOVIE_ITEM_BATCH_DELETED, 0, 0, null);
        }
    }

    class LoadVideosTask implements Runnable {
        /**
         * Clears the shared list in GlobalInfo first, so other readers see null rather than a
         * stale list during the load. The list from getFileList is filtered in place: clear and
         * addAll act on that same object. Example: 10 files of which 4 have e() equal to
         * e.ICH_TYPE_VIDEO leave those 4 in their original order.
         */
        @Override
        public void run() {
            GlobalInfo.getInstance().setFileList(null);
            List mediaList = new LinkedList();
            videoList = mediaRepository.getFileList(e.ICH_TYPE_ALL);
            // Keep only the video files
            for (int i = 0; i < videoList.size(); i++) {
                if (((d) videoList.get(i)).e() == e.ICH_TYPE_VIDEO) {
                    mediaList.add(videoList.get(i));
                }
            }
            videoList.clear();
            if (mediaList.size() > 0) {
                videoList.addAll(mediaList);
            }
            // Headers are built here on the worker thread, before the UI thread is told the list
            // is ready.
            buildDateHeaders();
            GlobalInfo.getInstance().setFileList(videoList);
            // The adapter is created only on the UI thread, in the handler's MOVIE_ITEM_LIST_READY
            // case.
            sendMessage(MOVIE_ITEM_LIST_READY, 0, 0, null);
        }
    }
}
