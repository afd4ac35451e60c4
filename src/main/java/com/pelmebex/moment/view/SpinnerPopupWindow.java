/*
 * A drop-down popup that shows a list of arbitrary items. The constructor keeps the items and the
 * inflater, then setupView inflates the window layout, sizes the window to its content, makes it
 * focusable and attaches an inner adapter to its ListView. The adapter renders each item's
 * toString() in a recycled row, and taps go straight to the caller's click listener.
 */
package com.pelmebex.moment.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmebex.moment.R;

import java.util.List;

/**
 * 下拉弹出框
 */
public class SpinnerPopupWindow extends PopupWindow {

	private SpinnerAdapter adapter;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * The items are read live by the adapter, so later changes to this list show up on the next
	 * layout pass.
	 */
	private List items;

	public SpinnerPopupWindow(Context context, List items, AdapterView.OnItemClickListener itemClick) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.items = items;

		setupView(itemClick);
	}

	private void setupView(AdapterView.OnItemClickListener itemClick) {
		View view = inflater.inflate(R.layout.spiner_window_layout, null);

		setContentView(view);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		// The colour 0x000000 has an alpha of zero, so the background is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0x000000));

		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new SpinnerAdapter();
		listView.setAdapter(adapter);
		// The listener receives list positions that match indexes into items.
		listView.setOnItemClickListener(itemClick);

	}

	private class SpinnerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position itself, so ids are only stable while the list order is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// TextView cached in its tag, which avoids repeating findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spiner_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(getItem(position).toString());
			viewHolder.textView.setTextSize(14f);
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView textView;
	}
}
