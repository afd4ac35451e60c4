/*
 * Shows the camera's photos in a grid grouped by day. After the activity is created, a worker
 * thread reads the camera's file list, keeps only images and posts them to the fragment's handler.
 * On the main thread the handler builds one date header per photo and installs a VideoGridAdapter
 * that shares the photo list, header list, handler and thumbnail cache. Thumbnails the adapter
 * queues come back to the same handler, which caches them and draws each one into the cell still
 * tagged with its id. Once the view is destroyed, grid is null and every message is dropped.
 */
package com.pelmebex.moment.camera.video;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.activity.PbPhotoActivity;
import com.pelmebex.moment.camera.adapter.DownloadItem;
import com.pelmebex.moment.camera.adapter.VideoGridAdapter;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.download.ThumbnailLoader;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's photos by date. The list is read on a worker thread; thumbnails come through
 * ThumbnailLoader. A tap hands the list to GlobalInfo and opens PbPhotoActivity at that photo.
 */
public class PictureFragment extends Fragment {
    /**
     * Message sent by the worker thread with the image list as obj.
     */
    private static final int LIST_READY = 1;
    /** ThumbnailLoader's message for a fetched thumbnail. */
    private static final int BITMAP_READY = 10;

    private final List photos = new ArrayList();
    private final List headers = new ArrayList();
    private final ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance();
    /**
     * The cache limit is in KB, one sixteenth of the heap; for example, a 256 MB heap gives 16,384
     * KB.
     */
    private final LruCache<Integer, ThumbnailLoader.LoadRequest> bitmapCache =
            new LruCache<Integer, ThumbnailLoader.LoadRequest>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(Integer key, ThumbnailLoader.LoadRequest request) {
                    // Measures entries in KB to match the limit. Only requests with a bitmap are
                    // put, so this never sees a null bitmap.
                    return request.bitmap.getByteCount() / 1024;
                }
            };
    private StickyGridHeadersGridView grid;
    private View loadingBar;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroyView are ignored, because there is no grid to
            // update.
            if (grid == null) {
                return;
            }
            if (msg.what == LIST_READY) {
                photos.clear();
                photos.addAll((List) msg.obj);
                buildDateHeaders();
                // A new adapter is made for each list, with an empty selection list, so no cell
                // shows the selected mark. Passing this handler is what routes BITMAP_READY
                // messages back here.
                grid.setAdapter(new VideoGridAdapter(getActivity(), this, photos,
                        getResources().getDisplayMetrics().widthPixels, bitmapCache,
                        new ArrayList(), headers, grid));
                loadingBar.setVisibility(View.GONE);
            } else if (msg.what == BITMAP_READY) {
                ThumbnailLoader.LoadRequest request = (ThumbnailLoader.LoadRequest) msg.obj;
                // Finds the cell tagged with this id. If the cell has scrolled away and been
                // reused for another file, its tag differs, so the bitmap is only cached and is
                // drawn when getView finds it in the cache.
                ImageView thumb = (ImageView) grid.findViewWithTag(request.id);
                if (request.bitmap != null) {
                    bitmapCache.put(request.id, request);
                    if (thumb != null) {
                        thumb.setImageBitmap(request.bitmap);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        grid = (StickyGridHeadersGridView) view.findViewById(R.id.picture_wall);
        loadingBar = view.findViewById(R.id.loadingBar_picture);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The photo viewer gets a copy, so later changes to photos do not affect the list
                // it holds.
                GlobalInfo.getInstance().setDeviceList(new ArrayList(photos));
                Intent intent = new Intent(getActivity(), PbPhotoActivity.class);
                intent.putExtra("curIdx", position);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalInfo.getInstance().setActivity(getActivity());
        // The loader is initialised before the list arrives and the adapter starts queuing
        // thumbnails.
        thumbnailLoader.init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List images = new ArrayList();
                // Read on this worker thread rather than the main thread. A null list ends the
                // loop at once, so an empty list is posted, the loading bar hides and the grid is
                // empty.
                List files = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_ALL);
                for (int i = 0; files != null && i < files.size(); i++) {
                    if (((d) files.get(i)).e() == e.ICH_TYPE_IMAGE) {
                        images.add(files.get(i));
                    }
                }
                // Hands the images to the main-thread handler, which is the only place that
                // changes photos.
                handler.obtainMessage(LIST_READY, images).sendToTarget();
            }
        }, "camera photo list").start();
    }

    /** One header item per photo, "yyyy-MM-dd"; photos of one day share a header id. */
    private void buildDateHeaders() {
        headers.clear();
        Map<String, Integer> dayIds = new HashMap<String, Integer>();
        for (Object photo : photos) {
            String date = ((d) photo).d();
            // The first eight characters are split 4-2-2 and joined with dashes. A null or shorter
            // date gives the empty day, so all such photos share one header.
            String day = date != null && date.length() >= 8
                    ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) : "";
            if (!dayIds.containsKey(day)) {
                // Ids are given in the order days are first seen; for example, days A, A, B get
                // ids 0, 0, 1.
                dayIds.put(day, dayIds.size());
            }
            DownloadItem header = new DownloadItem(day);
            header.setProgress(dayIds.get(day));
            headers.add(header);
        }
    }

    /** Stops the thumbnail fetching and lets the thumbnails go; PbImageActivity calls it on back. */
    public void releaseResources() {
        thumbnailLoader.clear();
        thumbnailLoader.shutdown();
        // Empties the thumbnail cache, so the cache holds no bitmaps after this.
        bitmapCache.evictAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the handler tell that the view is gone, so late list or thumbnail messages are
        // dropped.
        grid = null;
    }
}
