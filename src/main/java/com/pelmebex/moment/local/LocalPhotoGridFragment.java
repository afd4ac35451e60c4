/*
 * Lists image files from two folders under external storage in a grid with date headers, and lets
 * the user open one or select several and delete them. onActivityCreated binds the views and
 * starts a background scan. The scan's result fills the static photoPaths list, groupByDate builds
 * one header item per path, and a LocalImageAdapter draws both. Selection is kept in three stores
 * that each handler updates together: checkedStates (also handed to the adapter), the map behind
 * LocalImageAdapter.getCheckedStates, and the grid's checked items, with selectedCount as the
 * running total. Deleting goes through a confirm dialog and then DeleteTask.
 */
package com.pelmebex.moment.local;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.pelmebex.moment.data.PhotoStore;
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

public class LocalPhotoGridFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static and public, so the list outlives this fragment; grid positions are indexes into it,
	 * and the pager intent carries only such a position.
	 */
	public static List photoPaths = new ArrayList();
	private StickyGridHeadersGridView gridView;
	private int screenWidth;
	private LocalImageAdapter adapter;
	private TextView selectAllText;
	private TextView selectedCountText;
	private FrameLayout bottomBar;
	private RelativeLayout cancelLayout;
	private ImageButton deleteButton;
	/**
	 * Maps grid position to true for each checked item; unchecking removes the key, so the delete
	 * handler treats any present key as selected whatever its value.
	 */
	private HashMap checkedStates = new HashMap();
	/**
	 * One DownloadItem per path, in the same order as photoPaths, holding its date string and
	 * header id.
	 */
	private List dateGroups = new ArrayList();
	/**
	 * Date string to the header id first given to it; it is never cleared, so a date keeps its id
	 * across regroupings.
	 */
	private Map dateIds = new HashMap();
	private int selectedCount;
	/**
	 * Static, so header ids keep counting across every instance of this fragment.
	 */
	private static int nextDateId = 1;
	private  ProgressDialog deleteProgress = null;
	private ProgressBar progressBar;
	private ImageDialog deleteDialog;
	/**
	 * True while the select-all label acts as select all; false while it acts as select none.
	 */
	private boolean selectAllNext = true;
	/**
	 * While true, tapping a cell toggles its check box instead of opening the pager.
	 */
	private boolean selectionMode = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Views are found through the activity, which works because onActivityCreated runs after
		// onCreateView has supplied the layout.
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
		loadPhotos();
		Log.d("编辑", "333333");
	}


	/**
	 * Appends the paths of .jpg and .png files found directly in root, newest first, and returns
	 * the same list; only all-lower or all-upper extensions match, so .Jpg is skipped. A missing
	 * root is created and then yields nothing, and a null listFiles result adds nothing either.
	 */
	private ArrayList collectImages(File root, ArrayList result) {
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] files = root.listFiles();
		if (files != null) {
			// 首先根据时间进行倒序排序
			Arrays.sort(files, new ModifiedTimeComparator());
			for (File f : files) {
				if (f.getPath().endsWith(".jpg") || f.getPath().endsWith(".png") || f.getPath().endsWith(".JPG") || f.getPath().endsWith(".PNG")) {
					result.add(f.getPath());
				}
			}
		}
		return result;
	}

	private void loadPhotos() {
		new AsyncTask<Void, Void, ArrayList>() {

			@Override
			protected ArrayList doInBackground(Void... params) {
				ArrayList result = new ArrayList();
				// The folders are scanned in turn, each sorted newest first on its own, so when
				// both hold files the combined list is not in one date order.
				String path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Merlin/";
				String path2 = Environment.getExternalStorageDirectory().toString() + "/Merlin/Merlin/";
				collectImages(new File(path), result);
				collectImages(new File(path2), result);
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList result) {
				// onPostExecute runs on the UI thread, so onLoaded may touch views.
				onLoaded(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	private void onLoaded(ArrayList result) {
		// The scan can finish after the user has left; this guard stops the view work below from
		// running against a missing or finishing activity.
		if (getActivity() == null || getActivity().isFinishing()) return;
		// Refilled in place rather than replaced, so every holder of this list reference sees the
		// new paths.
		LocalPhotoGridFragment.photoPaths.clear();
		LocalPhotoGridFragment.photoPaths.addAll(result);
		groupByDate();
		progressBar.setVisibility(View.GONE);
		// The adapter gets the same checkedStates and dateGroups objects, so changes made here
		// appear after notifyDataSetChanged.
		adapter = new LocalImageAdapter(getActivity(), checkedStates, LocalPhotoGridFragment.photoPaths, dateGroups, screenWidth);
		gridView.setAdapter(adapter);
		Log.d("编辑", "4444444");
	}

	/**
	 * Rebuilds dateGroups in two passes: first one item per path with its last-modified time
	 * formatted as yyyy-MM-dd in the default time zone, then a header id per item through
	 * setProgress, new on first sight of a date. Example: with dates A, A, B, empty dateIds and
	 * nextDateId 1, the ids are 1, 1, 2 and nextDateId ends at 3; a later call reuses 1 and 2. A
	 * file that no longer exists reports time 0 and lands on the epoch date.
	 */
	private void groupByDate() {
		dateGroups.clear();
		for (int i = 0; i < photoPaths.size(); i++) {
			String filepath = (String) photoPaths.get(i);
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
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return inflater.inflate(R.layout.local_photo, null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("编辑", "66666");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (selectionMode) {
			// The cell's tag must be an ImageItemHolder; its check box is toggled first and its
			// new state is then copied into the other stores.
			final LocalImageAdapter.ImageItemHolder holder = (LocalImageAdapter.ImageItemHolder) view.getTag();
			holder.checkBox.toggle();
			LocalImageAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
			if (holder.checkBox.isChecked()) {
				selectedCount++;

				gridView.setItemChecked(position, true);
				checkedStates.put(position, true);
				// Once every item is checked the label switches to select none, so its next tap
				// clears the selection.
				if (selectedCount == photoPaths.size()) {
					selectAllNext = false;
					selectAllText.setText(R.string.select_no);
				}
			} else {
				selectedCount--;
				gridView.setItemChecked(position, false);
				checkedStates.put(position, false);
				// The key is removed rather than left false, because the delete handler collects
				// only positions whose key is present.
				checkedStates.remove(position);
				if (selectedCount < photoPaths.size()) {
					selectAllNext = true;
					selectAllText.setText(R.string.select_all);
				}
			}
			updateSelectionUi();
		} else {
			// Outside selection mode a tap opens ImagePagerActivity, passing only the position
			// under the key position.
			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
			Bundle b = new Bundle();
			b.putInt("position", position);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * Leaves selection mode and hides the bottom bar once the count reaches zero; in every case it
	 * redraws the grid and shows the count.
	 */
	private void updateSelectionUi() {
		if (selectedCount == 0) {
			selectionMode = false;
			bottomBar.setVisibility(View.GONE);
			adapter.setSelectionMode(false);
		}
		adapter.notifyDataSetChanged();
		selectedCountText.setText("已选择： " + selectedCount + "项");
	}

	// Reloads the photo list from the shared store and regroups it by date
	public void refreshPhotos() {
		ArrayList list = PhotoStore.getPhotoPaths();
		// The static reference is replaced, not refilled, so the list handed earlier to the
		// adapter stays as it was and updateData gets the new one; adapter must already exist, so
		// this needs onLoaded to have run.
		photoPaths = list;
		groupByDate();
		adapter.updateData(list, dateGroups);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// A long press always enters selection mode, then toggles the pressed item exactly as a
		// tap does in that mode; returning true consumes the press, so no click follows it.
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
			if (selectedCount == photoPaths.size()) {
				selectAllNext = false;
				selectAllText.setText(R.string.select_no);
			}
		} else {
			selectedCount--;
			gridView.setItemChecked(position, false);
			checkedStates.put(position, false);
			checkedStates.remove(position);
			if (selectedCount < photoPaths.size()) {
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
				// Select all marks every index checked in all three stores and sets the count to
				// the list size.
				if (selectAllNext) {
					selectAllText.setText(R.string.select_no);
					for (int i = 0; i < photoPaths.size(); i++) {
						LocalImageAdapter.getCheckedStates().put(i, true);
						gridView.setItemChecked(i, true);
						checkedStates.put(i, true);
					}
					selectAllNext = false;
					selectedCount = photoPaths.size();
				} else {
					// Select none unchecks each index the adapter's map marks true and counts it
					// down, so the count falls to zero when every index was checked.
					selectAllText.setText(R.string.select_all);
					for (int i = 0; i < photoPaths.size(); i++) {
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
				// The selected paths are gathered now, so the confirm button deletes this
				// snapshot.
				final List selectedImages = new ArrayList();
				for (int i = 0; i < photoPaths.size(); i++) {
					if (checkedStates.containsKey(i)) {
						selectedImages.add(photoPaths.get(i));
					}
				}
				// With nothing selected a toast is shown and no dialog opens.
				if (!(selectedImages.size() > 0)) {
					Toast.makeText(getActivity(), "No selected picture", Toast.LENGTH_LONG).show();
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
						new DeleteTask().execute(selectedImages);
						// The selection is reset at once, while photoPaths shrinks only when
						// DeleteTask finishes.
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

				// Cancel drops the selection and sets every index false in the adapter's map, then
				// resets the label and count.
				selectionMode = false;
				bottomBar.setVisibility(View.GONE);
				adapter.setSelectionMode(false);
				checkedStates.clear();
				for (int i = 0; i < photoPaths.size(); i++) {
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
	 * Deletes each file off the UI thread, then removes the paths from photoPaths on it. The result
	 * of each delete is not checked.
	 */
	class DeleteTask extends AsyncTask<List, Void, List> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so onDeleteFinished can close it once the files are gone.
			deleteProgress = new ProgressDialog(getActivity());
			deleteProgress.setCancelable(false);
			deleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			deleteProgress.setMessage("Being deleted.");
			deleteProgress.show();
		}

		@Override
		protected List doInBackground(List... params) {
			// Only the first argument is used; the same list is returned so onPostExecute knows
			// which paths to drop.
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
			// Runs on the UI thread; the paths are removed by value, not by index, the headers
			// regrouped and the grid redrawn, then the spinner is closed.
			super.onPostExecute(files);
			photoPaths.removeAll(files);
			groupByDate();
			updateSelectionUi();
			deleteProgress.cancel();
		}
	}

	/**
	 * Orders newer files first: returns 1 when file1 is older, 0 when both have the same time,
	 * and -1 otherwise.
	 */
	public class ModifiedTimeComparator implements Comparator {
		public int compareModified(File file1, File file2) {
			// Compares the longs directly rather than subtracting, so a large time gap cannot
			// overflow an int result.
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
		Log.d("编辑", "555555");
		// Regroups and redraws only once the scan has built the adapter; before that this does
		// nothing, and onLoaded does the first grouping.
		if (photoPaths != null && adapter != null) {
			groupByDate();
			adapter.notifyDataSetChanged();
		}
	}
}
