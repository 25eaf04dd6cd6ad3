/*
 * Feeds a file array to a list or grid in one of three layouts, with viewMode matched against the
 * Main view constants to pick the row builder. Each builder reuses the recycled view only if its
 * root id matches that layout's panel, then fills the name and an icon chosen by extension.
 * getView then paints the background from the selected and highlighted index sets, with selection
 * winning. Image files get a placeholder that the shared ImageHelper may later replace with a
 * thumbnail. refresh, refreshThumbnail and setViewMode swap state and redraw.
 */
package com.fenverix.android.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenverix.android.api.ImageHelper;
import com.fenverix.android.api.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashSet;

public class FileAdapter extends BaseAdapter {
	private static final int SELECTED_BG_COLOR = Color.parseColor("#fceba9");
	private static final int HIGHLIGHT_BG_COLOR = Color.parseColor("#e4e0dc");

	private LayoutInflater inflater;
	private File[] files;
	private HashSet<Integer> selectedIdxes;
	private HashSet<Integer> highlightIdxes;
	private ImageHelper imageHelper;
	private boolean showThumbnail = true;
	private int viewMode;

	public FileAdapter(Context ctx, File[] files, HashSet<Integer> selectedIdxes, int viewMode) {
		imageHelper = ImageHelper.getInstance(ctx);
		inflater = LayoutInflater.from(ctx);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Thumbnails are on when the preference has never been saved.
		showThumbnail = prefs.getBoolean("show_thrumbnail", true);
		this.files = files;
		this.selectedIdxes = selectedIdxes;
		highlightIdxes = new HashSet<Integer>();
		this.viewMode = viewMode;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View ret = null;
		if (viewMode == Main.GRID_VIEW) {
			ret = getGridView(position, view, parent);
		} else if (viewMode == Main.LIST_VIEW) {
			ret = getListView(position, view, parent);
		} else if (viewMode == Main.DETAILS_VIEW) {
			ret = getDetailsView(position, view, parent);
		}
		// The explicit transparent branch clears colour left on a recycled row from an earlier
		// selected or highlighted position.
		if (selectedIdxes.contains(position)) {
			ret.setBackgroundColor(SELECTED_BG_COLOR);
		} else if (highlightIdxes.contains(position)) {
			ret.setBackgroundColor(HIGHLIGHT_BG_COLOR);
		} else {
			ret.setBackgroundColor(Color.TRANSPARENT);
		}
		return ret;
	}

	private View getDetailsView(int position, View view, ViewGroup parent) {
		// After a mode switch the recycled view belongs to another layout, fails this id check,
		// and a fresh row is inflated.
		if (view == null || view.getId() != R.id.details_item_panel) {
			view = inflater.inflate(R.layout.file_list_details_item, null);
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView sizeView = (TextView) view.findViewById(R.id.size);
		TextView modifiedView = (TextView) view.findViewById(R.id.modified_at);
		TextView typeView = (TextView) view.findViewById(R.id.type);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		modifiedView.setText(formatDate(file.lastModified()));
		// A recycled row may come from a directory with the size hidden, so files must set it
		// visible again.
		if (file.isDirectory()) {
			sizeView.setVisibility(View.GONE);
			typeView.setText("Folder");
		} else {
			sizeView.setVisibility(View.VISIBLE);
			sizeView.setText(formatSize(file.length()));
			typeView.setText(Utils.getExtension(file.getName()).toUpperCase());
		}
		return view;
	}

	private View getListView(int position, View view, ViewGroup parent) {
		if (view == null || view.getId() != R.id.list_item_panel) {
			view = inflater.inflate(R.layout.file_list_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		return view;
	}

	private View getGridView(int position, View view, ViewGroup parent) {
		if (view == null || view.getId() != R.id.grid_item_panel) {
			view = inflater.inflate(R.layout.file_grid_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		return view;
	}

	/**
	 * Categories are tested in the order text, audio, image, video, PDF, archive, so an extension
	 * listed in several Utils groups takes the first match; anything unmatched gets the generic
	 * file icon.
	 */
	private final void setImageResource(File file, ImageView view) {
		int id;
		if (file.isDirectory()) {
			id = R.drawable.folder;
		} else {
			String ext = Utils.getExtension(file.getName());
			if (Utils.typeof(ext, Utils.ICON_TYPE_TEXT)) {
				id = R.drawable.txt;
			} else if (Utils.typeof(ext, Utils.ICON_TYPE_AUDIO)) {
				id = R.drawable.music;
			} else if (Utils.typeof(ext, Utils.ICON_TYPE_IMG)) {
				// The placeholder goes in first so a recycled view doesn't keep the previous row's
				// thumbnail. loadThumbnail also remaps the view to this file, so a late result for
				// the old file is not drawn.
				view.setImageResource(R.drawable.img);
				if (showThumbnail) {
					imageHelper.loadThumbnail(file, view);
				}
				return;
			} else if (Utils.typeof(ext, Utils.ICON_TYPE_VIDEO)) {
				id = R.drawable.video;
			} else if (Utils.typeof(ext, Utils.ICON_TYPE_PDF)) {
				id = R.drawable.pdf;
			} else if (Utils.typeof(ext, Utils.ICON_TYPE_PACK)) {
				id = R.drawable.zip;
			} else {
				id = R.drawable.file;
			}
		}
		view.setImageResource(id);
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null index sets become empty ones so getView can call contains directly; non-null sets are
	 * kept by reference, not copied.
	 */
	protected void refresh(File[] files, HashSet<Integer> selectedIdxes,
			HashSet<Integer> highlightIdxes) {
		this.files = files;
		this.selectedIdxes = selectedIdxes;
		this.highlightIdxes = highlightIdxes;
		if (this.selectedIdxes == null) {
			this.selectedIdxes = new HashSet<Integer>();
		}
		if (this.highlightIdxes == null) {
			this.highlightIdxes = new HashSet<Integer>();
		}
		notifyDataSetChanged();
	}

	public void refreshThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
		notifyDataSetChanged();
	}

	public void setViewMode(int value) {
		this.viewMode = value;
		notifyDataSetChanged();
	}

	/**
	 * Closes the instance shared by every getInstance caller, not just this adapter's; the next
	 * getInstance builds a new one.
	 */
	public void close() {
		imageHelper.close();
	}

	/**
	 * Thresholds are 1024, 1048576 (1024²) and 1073741824 (1024³). For example, 1536 gives
	 * 1536/1024 = 1.5, so 1.5KB, and 1023 gives 1023bytes with no space.
	 */
	private static final String formatSize(long size) {
		StringBuilder buf = new StringBuilder();
		if (size < 1024) {
			buf.append(size).append("bytes");
		} else if (size < 1048576) {
			buf.append(formatFloat(size/1024f)).append("KB");
		} else if (size < 1073741824) {
			buf.append(formatFloat(size/1024f/1024)).append("MB");
		} else {
			buf.append(formatFloat(size/1024f/1024/1024)).append("GB");
		}
		return buf.toString();
	}

	/**
	 * Rounds to two decimals by scaling, adding 0.5 and truncating: 1.23456 → 123.456 + 0.5 =
	 * 123.956 → 123 → 1.23.
	 */
	private static final float formatFloat(float value) {
		return (int)(value*100 + 0.5f)/100f;
	}

	private static final CharSequence formatDate(long modifiedAt) {
		return DateFormat.format("MM/dd/yyyy", new Date(modifiedAt));
	}
}
