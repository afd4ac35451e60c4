/*
 * Feeds a sticky-header grid with camera files. getView builds or reuses a square cell, shows the
 * cached thumbnail for the file or a placeholder while it queues a fetch with ThumbnailLoader, and
 * marks videos and selected files. Header ids and header texts come from a separate headers list
 * that is indexed by the same positions as the files, so items whose header items carry the same
 * id are grouped under one header. The adapter holds the caller's lists and cache without copying
 * them.
 */
package com.pelmebex.moment.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.download.ThumbnailLoader;
import com.pelmebex.moment.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Grid of the camera's files (videos, and photos for PictureFragment) under their date headers. Each thumbnail view is tagged with its
 * file handle, so a thumbnail that arrives later (ThumbnailLoader posts it to the handler) finds its
 * view with findViewWithTag. A selected file shows the edit_icon_light mark.
 */
public class VideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context context;
    private final Handler handler;
    private final List videos;
    private final int displayWidth;
    private final StickyGridHeadersGridView grid;
    private final LruCache<Integer, ThumbnailLoader.LoadRequest> cache;
    private final List selected;
    private final List headers;
    /**
     * While true, every getView inflates a fresh cell instead of reusing convertView, so cells are
     * sized again for the new width.
     */
    private boolean configChanged = false;

    public VideoGridAdapter(Context context, Handler handler, List videos, int displayWidth,
                            LruCache<Integer, ThumbnailLoader.LoadRequest> cache, List selected,
                            List headers, StickyGridHeadersGridView grid) {
        this.context = context;
        this.handler = handler;
        this.videos = videos;
        this.displayWidth = displayWidth;
        this.grid = grid;
        this.cache = cache;
        this.selected = selected;
        this.headers = headers;
    }

    /** After a configuration change item views are made anew at the new size, not reused. */
    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the file list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        // A reused cell already has its square size, so only new cells are sized.
        if (item == null || configChanged) {
            item = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
            // A square a column wide (the grid knows its columns once it is measured).
            int itemSize = displayWidth / Math.max(1, grid.getNumColumns());
            View thumb = item.findViewById(R.id.video_thumb);
            thumb.getLayoutParams().width = itemSize;
            thumb.getLayoutParams().height = itemSize;
        }
        d file = (d) videos.get(position);
        ImageView thumb = (ImageView) item.findViewById(R.id.video_thumb);
        // The tag, the cache key and the loader request all use the same file.a() value, which is
        // how a thumbnail arriving later finds this view.
        thumb.setTag(file.a());
        ThumbnailLoader.LoadRequest cached = cache.get(file.a());
        Bitmap bitmap = cached == null ? null : cached.bitmap;
        // A cache entry without a bitmap, or with a recycled one, counts as a miss, because
        // drawing a recycled bitmap throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            thumb.setImageBitmap(bitmap);
        } else {
            thumb.setImageResource(R.mipmap.grid_pholder);
            // The position is passed along with the request, and the result comes back through the
            // given handler on its thread.
            ThumbnailLoader.getInstance().enqueue(file.a(), handler, position);
        }
        // The video mark is shown only for files whose type is ICH_TYPE_VIDEO.
        item.findViewById(R.id.video_mark).setVisibility(file.e() == e.ICH_TYPE_VIDEO ? View.VISIBLE : View.GONE);
        item.findViewById(R.id.edit_icon_light)
                .setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
        return item;
    }

    @Override
    public long getHeaderId(int position) {
        // The header item's progress value serves as the group id; PictureFragment stores a day
        // index there.
        return ((DownloadItem) headers.get(position)).getProgress();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // The header text view is kept in the header view's tag, so a reused header skips
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            holder = new HeaderHolder();
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        holder.headerText.setText(((DownloadItem) headers.get(position)).getFileName());
        return convertView;
    }

    public static class HeaderHolder {
        public TextView headerText;
    }
}
