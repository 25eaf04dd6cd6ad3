/*
 * Shows saved bookmarks on a full-screen, untitled screen. onCreate wires the list and calls
 * loading, which reads bookmarks on a background thread and posts back through handler to show
 * either the list or an empty label. Tapping an item returns its absolute path as the
 * bookmarked_path extra with RESULT_OK and finishes. A long press offers deletion, which updates
 * both storage and the shown list.
 */
package com.fenverix.android.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.fenverix.android.api.Utils;

import java.io.File;
import java.util.ArrayList;

public class Bookmarks extends Activity {
	private Handler handler = new Handler();
	private View noBookmarks;
	private BookMarkAdapter adapter;
	private ListView bookmarkList;
	private ArrayList<File> files;
	private static final CharSequence[] OPTIONS = {
		"Delete this bookmark",
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView; the framework rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmarks);
		noBookmarks = findViewById(R.id.no_bookmarks_label);
		findViewById(R.id.close).setOnClickListener(onClickListener);
		bookmarkList = (ListView) findViewById(R.id.bookmark_list);

		bookmarkList.setOnItemClickListener(onItemClickListener);
		bookmarkList.setOnItemLongClickListener(onItemLongClickListener);

		loading();
	}

	private OnClickListener onClickListener =
		new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnItemClickListener onItemClickListener =
		new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent data = new Intent();
			data.putExtra("bookmarked_path",
					files.get(position).getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();

		}
	};

	private OnItemLongClickListener onItemLongClickListener =
		new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			showOptionsDialog(files.get(position));

			// Consumed, so lifting the finger doesn't also pick the bookmark.
			return true;
		}
	};

	private void loading() {
		new Thread() {
			public void run() {
				files = Utils.getAllBookMarks(Bookmarks.this);
				handler.post(new Runnable() {
					public void run() {
						// files is assigned on the worker thread before the post, so it is set
						// when this runs; a null result is treated like an empty one.
						if ((files == null) || files.isEmpty()) {
							bookmarkList.setVisibility(View.GONE);
							noBookmarks.setVisibility(View.VISIBLE);
						} else {
							// The adapter shares the files list with this activity, so the
							// deletion dialog can remove from files and just notify the adapter.
							adapter = new BookMarkAdapter(Bookmarks.this, files);
							bookmarkList.setAdapter(adapter);
						}
					}

				});
			}

		}.start();
	}

	private void showOptionsDialog(final File file) {
		// OPTIONS holds a single entry, so any selection means delete and which is not checked.
		new AlertDialog.Builder(this).setItems(OPTIONS,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Storage is updated first, then the shared list, then the rows; remove matches by
				// File.equals, which compares pathnames.
				Utils.deleteBookmark(Bookmarks.this, file);
				files.remove(file);
				adapter.notifyDataSetChanged();
			}
		}).create().show();

	}
}
