/*
 * Lists .mov files from one folder under external storage in a grid with date headers, and lets
 * the user play one or select several and delete them. onActivityCreated binds the views and
 * starts a background scan. The scan's result fills the static videoPaths list, groupByDate pairs
 * each path with a dated header item, and a LocalImageAdapter draws both. The tap, long-press and
 * button handlers keep checkedStates, the adapter's static checked map, the grid's checked items
 * and selectedCount in step. Confirmed deletes run in DeleteTask, which prunes videoPaths when
 * done.
 */
package com.pelmebex.moment.local;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.adapter.DownloadItem;
import com.pelmebex.moment.camera.dialog.ImageDialog;
import com.pelmebex.moment.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalVideoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static and public, so it outlives this fragment; a grid position is an index into it, and
	 * that position is all the player intent carries.
	 */
	public static List videoPaths = new ArrayList();
	private StickyGridHeadersGridView gridView;
	private int screenWidth;
	private LocalImageAdapter adapter;
	private TextView selectAllText;
	private TextView selectedCountText;
	private FrameLayout bottomBar;
	private RelativeLayout cancelLayout;
	private ImageButton deleteButton;
	/**
	 * Holds a key for each checked grid position; unchecking removes it, and the delete handler
	 * selects by key presence alone.
	 */
	private HashMap checkedStates = new HashMap();
	/**
	 * Parallel to videoPaths: one DownloadItem per path with its date and header id.
	 */
	private List dateGroups = new ArrayList();
	/**
	 * First header id handed to each date; kept across regroupings, so a date's id does not
	 * change.
	 */
	private Map dateIds = new HashMap();
	private int selectedCount;
	/**
	 * Static, so ids continue across instances of this fragment and are separate from the photo
	 * fragment's counter.
	 */
	private static int nextDateId = 1;
	private  ProgressDialog deleteProgress = null;
	private ProgressBar progressBar;
	private ImageDialog deleteDialog;
	/**
	 * Chooses what the next tap on the select-all label does: true selects every item, false
	 * clears them.
	 */
	private boolean selectAllNext = true;
	/**
	 * Set by a long press; while true, taps check items instead of playing them.
	 */
	private boolean selectionMode = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Found through the activity; onActivityCreated follows onCreateView, so the fragment's
		// layout is available by then.
		gridView = (StickyGridHeadersGridView) getActivity().findViewById(R.id.gridView_photo);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.local_photo_bar);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		bottomBar = (FrameLayout) getActivity().findViewById(R.id.local_album_bottom);
		cancelLayout = (RelativeLayout) getActivity().findViewById(R.id.local_album_cancel);
		selectedCountText = (TextView) getActivity().findViewById(R.id.tv_local_number_selected);
		selectAllText = (TextView) getActivity().findViewById(R.id.tv_local_select_all);
		deleteButton = (ImageButton) getActivity().findViewById(R.id.btn_local_delete);
		cancelLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		progressBar.setVisibility(View.VISIBLE);
		loadVideos();
	}

	/**
	 * Adds to result the paths of files directly in root ending in .mov or .MOV, newest first, and
	 * returns the same list. Mixed-case names such as .Mov are skipped; a missing root is created
	 * and then yields nothing, and a null listFiles result adds nothing.
	 */
	private ArrayList collectVideos(File root, ArrayList result) {
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] files = root.listFiles();
		if (files != null) {
			// 首先根据时间进行倒序排序
			Arrays.sort(files, new ModifiedTimeComparator());
			for (File f : files) {
				if (f.getPath().endsWith(".mov") || f.getPath().endsWith(".MOV")) {
					result.add(f.getPath());
				}
			}
		}
		return result;
	}

	private void loadVideos() {
		new AsyncTask<Void, Void, ArrayList>() {

			@Override
			protected ArrayList doInBackground(Void... params) {
				ArrayList result = new ArrayList();
				// Only one folder is scanned, so the list is in a single newest-first order.
				String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/";
				collectVideos(new File(path), result);
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList result) {
				// Called on the UI thread, after the background scan.
				onLoaded(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	private void onLoaded(ArrayList result) {
		// Skips the update when the user has already left the screen, since the steps below touch
		// views.
		if (getActivity() == null || getActivity().isFinishing()) return;
		// Cleared and refilled rather than reassigned, keeping the same list object the adapter
		// will hold.
		LocalVideoFragment.videoPaths.clear();
		LocalVideoFragment.videoPaths.addAll(result);
		groupByDate();
		progressBar.setVisibility(View.GONE);
		// Shares checkedStates and dateGroups with the adapter by reference; later edits show
		// after notifyDataSetChanged.
		adapter = new LocalImageAdapter(getActivity(), checkedStates, LocalVideoFragment.videoPaths, dateGroups, screenWidth);
		gridView.setAdapter(adapter);
	}

	/**
	 * The first pass makes one DownloadItem per path from its last-modified day, yyyy-MM-dd in the
	 * default time zone. The second pass sets each item's header id through setProgress, taking a
	 * fresh one from nextDateId for a date not yet in dateIds. Example: days X, Y, Y with an empty
	 * map and nextDateId 5 get ids 5, 6, 6, leaving nextDateId at 7. A vanished file reads as time
	 * 0, the epoch day.
	 */
	private void groupByDate() {
		dateGroups.clear();
		for (int i = 0; i < videoPaths.size(); i++) {
			String filepath = (String) videoPaths.get(i);
			File file = new File(filepath);
			long modifiedtime = file.lastModified();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(modifiedtime);
			DownloadItem item = new DownloadItem(date);
			dateGroups.add(item);
		}
		ListIterator iterator = dateGroups.listIterator();
		while (iterator.hasNext()) {
			DownloadItem dateItem = (DownloadItem) iterator.next();
			String date = dateItem.getFileName();
			if (!dateIds.containsKey(date)) {
				dateItem.setProgress(nextDateId);
				dateIds.put(date, nextDateId);
				nextDateId++;
			} else {
				dateItem.setProgress((int) dateIds.get(date));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Puts the host window into full screen before inflating the shared local_photo layout.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return inflater.inflate(R.layout.local_photo, null);

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (selectionMode) {
			// The tag must be an ImageItemHolder; its check box flips first and its new state is
			// then copied to the other stores.
			final LocalImageAdapter.ImageItemHolder holder = (LocalImageAdapter.ImageItemHolder) view.getTag();
			holder.checkBox.toggle();
			LocalImageAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
			if (holder.checkBox.isChecked()) {
				selectedCount++;

				gridView.setItemChecked(position, true);
				checkedStates.put(position, true);
				// With every video checked, the label turns to select none.
				if (selectedCount == videoPaths.size()) {
					selectAllNext = false;
					selectAllText.setText(R.string.select_no);
				}
			} else {
				selectedCount--;
				gridView.setItemChecked(position, false);
				checkedStates.put(position, false);
				// Removing the key, not just setting it false, keeps this position out of the
				// delete list.
				checkedStates.remove(position);
				if (selectedCount < videoPaths.size()) {
					selectAllNext = true;
					selectAllText.setText(R.string.select_all);
				}
			}
			updateSelectionUi();
		} else {
			// Outside selection mode, PlayVideoActivity opens with the tapped position under the
			// key position.
			Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
			Bundle b = new Bundle();
			b.putInt("position", position);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	private void updateSelectionUi() {
		// A count of zero ends selection mode and hides the bottom bar; the grid redraw and count
		// text happen either way.
		if (selectedCount == 0) {
			selectionMode = false;
			bottomBar.setVisibility(View.GONE);
			adapter.setSelectionMode(false);
		}
		adapter.notifyDataSetChanged();
		selectedCountText.setText("Have chosen： " + selectedCount + "term");
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Entering selection mode is unconditional; the pressed item is then toggled as a tap
		// would, and returning true consumes the press so no click follows.
		selectionMode = true;
		bottomBar.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
		adapter.setSelectionMode(true);
		final LocalImageAdapter.ImageItemHolder holder = (LocalImageAdapter.ImageItemHolder) view.getTag();
		holder.checkBox.toggle();
		LocalImageAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
		if (holder.checkBox.isChecked()) {
			selectedCount++;
			gridView.setItemChecked(position, true);
			checkedStates.put(position, true);
			if (selectedCount == videoPaths.size()) {
				selectAllNext = false;
				selectAllText.setText(R.string.select_no);
			}
		} else {
			selectedCount--;

			gridView.setItemChecked(position, false);
			checkedStates.put(position, false);
			checkedStates.remove(position);
			if (selectedCount < videoPaths.size()) {
				selectAllNext = true;
				selectAllText.setText(R.string.select_all);
			}
		}
		updateSelectionUi();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_local_select_all:
				// Selecting all checks every index in each store and sets the count to the list
				// size.
				if (selectAllNext) {
					selectAllText.setText(R.string.select_no);
					for (int i = 0; i < videoPaths.size(); i++) {
						LocalImageAdapter.getCheckedStates().put(i, true);
						gridView.setItemChecked(i, true);
						checkedStates.put(i, true);
					}
					selectAllNext = false;
					selectedCount = videoPaths.size();
				} else {
					// Clearing unchecks each index the adapter's map marks true, lowering the
					// count once per index, so a fully checked list ends at zero.
					selectAllText.setText(R.string.select_all);
					for (int i = 0; i < videoPaths.size(); i++) {
						if ((Boolean) LocalImageAdapter.getCheckedStates().get(i)) {
							LocalImageAdapter.getCheckedStates().put(i, false);
							gridView.setItemChecked(i, false);
							checkedStates.put(i, false);
							selectedCount--;
							checkedStates.clear();
						}
					}
					selectAllNext = true;
				}
				updateSelectionUi();
				break;
			case R.id.btn_local_delete:
				// Collects the chosen paths now so the confirm handler deletes this exact list.
				final List selectedVideos = new ArrayList();
				for (int i = 0; i < videoPaths.size(); i++) {
					if (checkedStates.containsKey(i)) {
						selectedVideos.add(videoPaths.get(i));
					}
				}
				// An empty selection only shows a toast.
				if (!(selectedVideos.size() > 0)) {
					Toast.makeText(getActivity(), "No selected video", Toast.LENGTH_LONG).show();
					break;
				}
				deleteDialog = new ImageDialog(getActivity(), R.style.MyDialogs);
				deleteDialog.setCanceledOnTouchOutside(false);
				View dialogView = deleteDialog.showLayout(R.layout.dialog_img_delete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout ll_sure = (LinearLayout) dialogView.findViewById(R.id.ll_preview_del_sure);
				LinearLayout ll_cancel = (LinearLayout) dialogView.findViewById(R.id.ll_preview_del_cancel);
				ll_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
				ll_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						deleteDialog.dismiss();
						new DeleteTask().execute(selectedVideos);
						// The selection is reset immediately; the list itself shrinks when
						// DeleteTask completes.
						cancelLayout.setVisibility(View.GONE);
						selectionMode = false;
						adapter.setSelectionMode(false);
						checkedStates.clear();
						selectedCount = 0;
						updateSelectionUi();
					}
				});
				break;
			case R.id.local_album_cancel:

				// Cancel clears the selection, marks every index false in the adapter's map and
				// resets the label and count.
				selectionMode = false;
				bottomBar.setVisibility(View.GONE);
				adapter.setSelectionMode(false);
				checkedStates.clear();
				for (int i = 0; i < videoPaths.size(); i++) {
					LocalImageAdapter.getCheckedStates().put(i, false);
				}
				selectAllNext = true;
				selectAllText.setText(R.string.select_all);
				selectedCount = 0;
				updateSelectionUi();
				break;
		}
	}

	/**
	 * Deletes each file in the background, then removes the paths from the list on the UI thread.
	 * Failed deletes are ignored.
	 */
	class DeleteTask extends AsyncTask<List, Void, List> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in a field so onDeleteFinished can cancel it after the deletes.
			deleteProgress = new ProgressDialog(getActivity());
			deleteProgress.setCancelable(false);
			deleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			deleteProgress.setMessage("Being deleted.");
			deleteProgress.show();
		}

		@Override
		protected List doInBackground(List... params) {
			// Uses only the first argument and returns it unchanged, so onPostExecute removes
			// exactly the paths sent in.
			List files = params[0];
			Iterator iterator = files.iterator();
			while (iterator.hasNext()) {
				// 获得路径
				String delfilepath = (String) iterator.next();
				File file = new File(delfilepath);
				file.delete();
			}
			return files;
		}

		@Override
		protected void onPostExecute(List files) {
			onDeleteFinished(files);
		}

		protected void onDeleteFinished(List files) {
			// Runs on the UI thread: removes the paths by value, not by position, regroups the
			// headers and redraws the grid for the shorter list, then dismisses the spinner.
			super.onPostExecute(files);
			videoPaths.removeAll(files);
			groupByDate();
			updateSelectionUi();
			deleteProgress.cancel();
		}
	}

	/**
	 * Newer files sort first: returns 1 if file1 is older, 0 if both have the same time, and -1
	 * otherwise.
	 */
	public class ModifiedTimeComparator implements Comparator {
		public int compareModified(File file1, File file2) {
			// Compares the times directly instead of subtracting them, so no long difference has
			// to fit an int.
			if (file1.lastModified() < file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public int compare(Object file1, Object file2) {
			return compareModified((File) file1, (File) file2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts only after the scan has set the adapter; before then it does nothing, and onLoaded
		// handles the first grouping.
		if (LocalVideoFragment.videoPaths != null && adapter != null) {
			groupByDate();
			adapter.notifyDataSetChanged();
		}
	}
}
