/*
 * Feeds a sticky-header grid of local photos and .mov videos. Each cell loads its file path
 * through Glide as a square thumbnail, shows a video badge for .mov paths and, in selection mode,
 * a check box whose state comes from the caller's checkedMap. Headers group cells by the
 * getProgress value of the DownloadItem at each position and are labelled with its file name.
 * updateData swaps both lists and redraws, and every new adapter rebuilds the static checkedStates
 * table.
 */
package com.pelmebex.moment.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.adapter.DownloadItem;
import com.pelmebex.moment.camera.adapter.VideoGridAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter over the media paths in dataList; the header for a position comes from headerList at
 * the same position.
 */
@SuppressLint("NewApi")
public class LocalImageAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private List dataList;
    private List headerList;
    private int itemSize;
    /**
     * Static, so all adapters share one table. Each constructor replaces it with a new map that
     * sets positions 0 to size-1 to false, sized by the dataList given then; updateData does not
     * resize it.
     */
    private static HashMap checkedStates;
    /**
     * Position-to-Boolean map owned by the caller; getView reads it and never writes it.
     */
    private Map checkedMap = new HashMap<>();
    /**
     * One holder reference shared by every getView call; it is reassigned on each call, so it only
     * points at the row being bound.
     */
    private ImageItemHolder holder = null;

    private boolean selectionMode = false;//选择模式标志

    @SuppressLint("UseSparseArrays")
    public LocalImageAdapter(Context context, Map checkedMap, List dataList, List headerList, int itemSize) {
        this.context = context;
        this.dataList = dataList;
        this.itemSize = itemSize;
        this.checkedMap = checkedMap;
        this.headerList = headerList;
        Log.d("更新", "dataList长度：" + dataList.size() + "   gridlist长度：" + headerList.size());
        checkedStates = new HashMap<Integer, Boolean>();

        initCheckedStates();
    }

    public static HashMap getCheckedStates() {
        return checkedStates;

    }

    private void initCheckedStates() {
        for (int i = 0; i < dataList.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    @Override
    public long getHeaderId(int position) {
        Log.d("更新", "getHeaderId：" + position + "  gridlist.size=" + headerList.size());
        // Cells whose DownloadItem has the same getProgress value fall under one header.
        // headerList must be at least as long as dataList, because positions index it directly.
        return ((DownloadItem) headerList.get(position)).getProgress();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        VideoGridAdapter.HeaderHolder headerHolder;
        // Header views are recycled through their tag, so the TextView lookup happens only when a
        // view is first inflated.
        if (convertView == null) {
            headerHolder = new VideoGridAdapter.HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            headerHolder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (VideoGridAdapter.HeaderHolder) convertView.getTag();
        }
        headerHolder.headerText.setText(((DownloadItem) headerList.get(position)).getFileName());

        return convertView;
    }

    /**
     * Both lists are replaced together so that positions keep matching between them; checkedStates
     * is left as it was.
     */
    public void updateData(ArrayList<String> dataList, List headerList) {
        this.dataList = dataList;
        this.headerList = headerList;
        Log.d("更新", "22222  old.s=" + this.dataList.size() + "   new.s=" + dataList.size() + "Gold.s=" + this.headerList.size() + "   Gnew.s=" + headerList.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    /**
     * Redraws every cell so the check boxes appear or disappear at once.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A cell is inflated only when no recycled view is offered, and its image is sized only
        // then. With itemSize 1080 the image is 1080/5 = 216 pixels square.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.localimg_item, null);
            holder = new ImageItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_item);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_item);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.width = itemSize / 5;
            params.height = itemSize / 5;
            holder.imageView.setLayoutParams(params);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.box_flag);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        if (selectionMode) {//选择模式
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (getCheckedStates().get(i) == null) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked((Boolean) getCheckedStates().get(i));
        }

        // checkedMap decides the box's final state; a position missing from it shows unchecked.
        holder.checkBox.setChecked(checkedMap.get(i) == null ? false : (boolean) checkedMap.get(i));
        String path;

        // A position past the end of dataList loads the name camera_default, which shows the
        // grid_pholder image if it cannot be loaded.
        if (dataList != null && dataList.size() > i) {
            path = (String) dataList.get(i);
            // The badge test is a substring match on .mov or .MOV anywhere in the path, so other
            // letter cases such as .Mov get no badge.
            if (path.contains(".mov") || path.contains(".MOV")) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

        } else {
            path = "camera_default";
        }
        // The same grid_pholder drawable shows while loading and after a failed load.
        // DiskCacheStrategy.NONE keeps Glide from writing these thumbnails to its disk cache.
        Glide.with(context).load("file://" + path)
                .fallback(R.mipmap.grid_pholder)
                .placeholder(R.mipmap.grid_pholder)
                .error(R.mipmap.grid_pholder)
                .crossFade()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);

        return convertView;
    }

    public class ImageItemHolder {
        public ImageView imageView;
        public CheckBox checkBox;
        public ImageView videoIcon;//视频图标
    }

}
