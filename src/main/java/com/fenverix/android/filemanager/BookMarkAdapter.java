/*
 * Adapts a list of bookmarked File objects for a ListView, showing each name with a file icon for
 * regular files and a folder icon otherwise.
 */
package com.fenverix.android.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class BookMarkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<File> files;

	public BookMarkAdapter(Context ctx, ArrayList<File> files) {
		inflater = LayoutInflater.from(ctx);
		this.files = files;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view is ignored, so nothing
		// carries over from an earlier row, at the cost of one inflation per call.
		View ret = inflater.inflate(R.layout.file_list_item, null);
		TextView nameView = (TextView) ret.findViewById(R.id.name);
		ImageView iconView = (ImageView) ret.findViewById(R.id.icon);
		File file = files.get(position);
		nameView.setText(file.getName());
		// isFile is false both for directories and for paths that no longer exist, so a bookmark
		// whose target is gone shows the folder icon.
		if (file.isFile()) {
			iconView.setImageResource(R.drawable.file);
		} else {
			iconView.setImageResource(R.drawable.folder);
		}
		return ret;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



}
