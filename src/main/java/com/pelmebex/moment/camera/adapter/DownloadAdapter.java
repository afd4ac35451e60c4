/*
 * Fills list rows for downloads: the row count comes from progressMap, while each row's item is
 * taken from items by position and its DownloadProgress is looked up in progressMap with that item
 * as key. Each row shows the item's c() text, a progress bar, the downloaded and total sizes in
 * megabytes, and an action button whose icon marks a finished or unfinished download. Clicking the
 * button of an unfinished row sends message 2 with the item to the given handler; finished rows
 * ignore clicks.
 */
package com.pelmebex.moment.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.download.task.DownloadProgress;
import com.pelmebex.moment.view.NumberProgressBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private Context context;
	private HashMap progressMap;
	private List items;
	private Handler handler;
	private boolean completed = false;
	
	public DownloadAdapter(Context context, HashMap progressMap, List items, Handler handler) {
		this.context = context;
		this.progressMap = progressMap;
		this.items = items;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// Row count follows progressMap's size rather than items.
		return progressMap.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){ 
			convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);  
        }
		// Rows past the end of items are returned without being filled, so a recycled view there
		// keeps whatever it showed before.
		if(position < items.size()) {
			completed = false;
			ImageButton actionButton = (ImageButton)convertView.findViewById(R.id.doAction);
			TextView fileName = (TextView)convertView.findViewById(R.id.fileName);
			TextView statusText = (TextView)convertView.findViewById(R.id.downloadStatus);
			fileName.setText(((d)items.get(position)).c());
			NumberProgressBar progressBar = (NumberProgressBar)convertView.findViewById(R.id.numberbar2);
			final d item = (d)items.get(position);
			// Every item in items needs an entry in progressMap; a missing one gives null here and
			// the next line throws.
			DownloadProgress downloadItem = (DownloadProgress)progressMap.get(item);
			progressBar.setProgress(downloadItem.percent);
			DecimalFormat fnum = new DecimalFormat("#.#");
			// Bytes become megabytes with at most one decimal: 1572864 bytes gives 1.5M, and
			// 10485760 gives 10M.
			String downloadSize = fnum.format(downloadItem.downloadedSize / 1024.0 / 1024.0) + "M";
			String totalSize = fnum.format(downloadItem.totalSize / 1024.0 / 1024.0) + "M";
			// Only 100 or more counts as finished; zero, negative and partial progress all show
			// the cancel icon.
			if(downloadItem.percent >= 100) {
				statusText.setText(downloadSize + "/" + totalSize);
				actionButton.setBackgroundResource(R.mipmap.ok);
				completed = true;
			} else if(downloadItem.percent <= 0) {
				statusText.setText(downloadSize + "/" + totalSize);
				actionButton.setBackgroundResource(R.mipmap.cancel_task);
				completed = false;
			} else {
				statusText.setText(downloadSize + "/" + totalSize);
				actionButton.setBackgroundResource(R.mipmap.cancel_task);
				completed = false;
			}
			// each row keeps the state it was drawn with
			final boolean itemCompleted = completed;
			actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemCompleted == false) {
						// Message what is 2 and both args are 0, with the item as obj; what
						// follows is up to the handler.
						handler.obtainMessage(2, 0, 0, item).sendToTarget();
					}
				}
			});
		}
		return convertView;
	}
	
}
