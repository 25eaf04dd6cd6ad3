/*
 * Runs a file browser over one current folder, listing its entries in a grid, list or details view
 * that all share one adapter. Navigation (tap, up, back, breadcrumb, bookmark) sets current and
 * calls loading, which reads the listing on a new thread and installs it with a fresh adapter on
 * the UI thread. Earlier folders go on a capped stack that back pops. Selection is kept as
 * positions into files, so it is cleared whenever files is replaced. Operations come from an
 * options dialog whose entries depend on selection count, file type and clipboard state, and are
 * passed to Utils with the handler.
 */
package com.fenverix.android.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenverix.android.api.AdmobUtils;
import com.fenverix.android.api.AlertUtils;
import com.fenverix.android.api.SupporterUtils;
import com.fenverix.android.api.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

/**
 * The fields files, current and selectedIdxes are changed on the UI thread, but loadFiles reads
 * current and files from the loading thread too.
 */
public class Main extends Activity {

	/**
	 * These values are cycled by changeViewMode with modulo 3 and stored under the "view_mode"
	 * preference, so a new mode would need that modulus changed as well.
	 */
	public static final int LIST_VIEW = 1;
	public static final int GRID_VIEW = 0;
	public static final int DETAILS_VIEW = 2;

	/**
	 * Each label is both the text shown in the options dialog and the key that doIt compares
	 * against, so changing one string changes both.
	 */
	private static final String OPTIONS_SHARE = "Share & Send";
	private static final String OPTIONS_ADD_TO_HOME = "Add to Home";
	private static final String OPTIONS_ZIP_TO = "Zip";
	private static final String OPTIONS_UNZIP = "Extract";
	private static final String OPTIONS_BOOKMARK = "Bookmark it";
	private static final String OPTIONS_RENAME = "Rename";
	private static final String OPTIONS_COPY = "Copy";
	private static final String OPTIONS_CUT = "Cut";
	private static final String OPTIONS_PASTE = "Paste";
	private static final String OPTIONS_NEW = "New";
	private static final String OPTIONS_DELETE = "Delete";
	private static final String OPTIONS_PROPERTIES = "Properties";

	/**
	 * The single entry here lines up with index 0 of defaultValues in showSettings.
	 */
	private static final String[] ITEMS = new String[] { "Show Thumbnails for Images" };

	/**
	 * getOptionItems picks one of these arrays. Paste appears only in the CLIP_BOARD_EXISTED
	 * arrays, Extract only for zip files, Add to Home only for folders, and Share only for single
	 * non-folder items.
	 */
	static final String[] NO_SELECTED_NO_CLIP_BOARD = new String[] { OPTIONS_NEW, OPTIONS_PROPERTIES };
	static final String[] NO_SELECTED_CLIP_BOARD_EXISTED = new String[] { OPTIONS_NEW, OPTIONS_PASTE, OPTIONS_PROPERTIES };
	static final String[] SINGLE_SELECTED_DIR_NO_CLIP_BOARD = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_BOOKMARK,
		    OPTIONS_ADD_TO_HOME, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	static final String[] SINGLE_SELECTED_FILE_NO_CLIP_BOARD = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_SHARE, OPTIONS_BOOKMARK,
		    OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };

	static final String[] SINGLE_SELECTED_DIR_CLIP_BOARD_EXISTED = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
		    OPTIONS_BOOKMARK, OPTIONS_ADD_TO_HOME, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	static final String[] SINGLE_SELECTED_FILE_CLIP_BOARD_EXISTED = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
		    OPTIONS_SHARE, OPTIONS_BOOKMARK, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	static final String[] SINGLE_SELECTED_ZIP_CLIP_BOARD_EXISTED = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
		    OPTIONS_SHARE, OPTIONS_BOOKMARK, OPTIONS_UNZIP, OPTIONS_PROPERTIES };
	static final String[] SINGLE_SELECTED_ZIP_NO_CLIP_BOARD = new String[] { OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_SHARE,
		    OPTIONS_BOOKMARK, OPTIONS_UNZIP, OPTIONS_PROPERTIES };
	static final String[] MULTI_SELECTED_NO_CLIP_BOARD = new String[] { OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	static final String[] MULTI_SELECTED_CLIP_BOARD_EXISTED = new String[] { OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };

	private ViewGroup navigateBar;
	private HorizontalScrollView titleScroller;
	private GridView gridView;
	private ListView listView;
	private ListView detailsView;
	private TextView infoLabel;
	private Handler handler = new Handler();
	private View upBtn;
	private View backBtn;
	private FileAdapter adapter;
	/**
	 * isHome treats this fixed path as home, along with the path from Utils.getSDCardPath.
	 */
	private String SDCARD_OLD_VERSION_PATH = "/sdcard";
	private String home;
	private File current;
	private File[] files;
	/**
	 * The back history of folders. pushToStack caps it at STACK_MAX_SIZE by dropping the oldest
	 * entry.
	 */
	private Stack<File> stack = new Stack<File>();
	private Button multiSelectBtn;
	private Button viewBtn;
	private int viewMode;
	/**
	 * For example, pushing a 21st folder removes the entry at index 0, leaving 20.
	 */
	private static final int STACK_MAX_SIZE = 20;
	private boolean isMultiSelectMode = false;
	/**
	 * These are positions in files, not file paths. Any other listing would make them point at
	 * different entries.
	 */
	private HashSet<Integer> selectedIdxes = new HashSet<Integer>();

	/**
	 * One listener serves every toolbar button and dispatches on the view id. Any exception an
	 * action throws is logged and shown as a generic error, so it does not escape the click.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.close) {
					finish();
				} else if (id == R.id.up) {
					up();
				} else if (id == R.id.back) {
					back();
				} else if (id == R.id.new_folder) {
					Utils.newFolder(Main.this, current);
				} else if (id == R.id.multi_select) {
					selectMode();
				} else if (id == R.id.operation) {
					showOptions();
				} else if (id == R.id.sort) {
					showSortByDialog();
				} else if (id == R.id.view) {
					changeViewMode();
				} else if (id == R.id.help) {
					help();
				} else if (id == R.id.bookmark) {
					showBookMarkDialog();
				} else if (id == R.id.sdcard_usage_btn) {
					showSDCardUsageDialog();
				}
			} catch (Exception e) {
				Log.d("Debug", "error", e);
				AlertUtils.alertError(Main.this);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In multi-select a tap toggles the position, and the adapter redraws the marks.
			// Nothing is opened.
			if (isMultiSelectMode) {
				if (selectedIdxes.contains(position)) {
					selectedIdxes.remove(position);
				} else {
					selectedIdxes.add(position);
				}
				adapter.refresh(files, selectedIdxes, null);
			} else {
				// The position indexes files directly. This works because loading sets files and
				// the adapter built from it in the same UI-thread step.
				File me = files[position];
				if (me.isFile()) {
					Utils.openFile(Main.this, me);
				} else {
					// The folder being left is pushed before current changes, so back returns to
					// it.
					pushToStack(current);
					current = me;
					loading();
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// In multi-select the long-pressed item is added to the selection first. For example,
			// with {2, 5} selected, a long press on 7 yields three files and the multi-select
			// options.
			ArrayList<File> selected = new ArrayList<File>();
			if (isMultiSelectMode) {
				if (!selectedIdxes.contains(position)) {
					selectedIdxes.add(position);
					adapter.refresh(files, selectedIdxes, null);
				}
				for (Integer i : selectedIdxes) {
					selected.add(files[i]);
				}
			} else {
				selected.add(files[position]);
			}

			showOptions(selected);
			// The long press is consumed, so lifting the finger doesn't also click the item.
			return true;
		}
	};

	/**
	 * onActivityResult matches this code to recognise the result from Bookmarks.
	 */
	private final int BOOK_MARK_REQUEST_CODE = 488473198;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, because Android rejects
		// window feature requests once content is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// A restored instance brings back the multi-select flag, the view mode and the folder. The
		// selected positions come back only when multi-select was on.
		if (savedInstanceState != null) {
			isMultiSelectMode = savedInstanceState.getBoolean("is_multi_select", false);
			viewMode = savedInstanceState.getInt("view_mode", GRID_VIEW);
			if (isMultiSelectMode) {
				ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("selected_item_idxes");
				if (list != null) {
					for (Integer e : list) {
						selectedIdxes.add(e);
					}
				}
			}
			this.current = new File(savedInstanceState.getString("current_path"));
		} else {
			// On a fresh start the view mode is the last one changeViewMode saved, defaulting to
			// grid.
			viewMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("view_mode", GRID_VIEW);
		}

		home = Utils.getSDCardPath();
		Bundle extra = getIntent().getExtras();
		String path = null;
		// This covers no saved folder or a saved folder that is gone. It then tries the intent's
		// "current_path" extra, and falls back to home with an alert when that folder is missing.
		if (current == null || !current.exists()) {
			if (extra != null) {
				path = extra.getString("current_path");
			}
			if (path == null || path.equals("")) {
				this.current = new File(home);
			} else {
				this.current = new File(path);
				if (!current.exists()) {
					Utils.alert(this, "Current folder doesn't exist");
					this.current = new File(home);
				}
			}
		}

		gridView = (GridView) findViewById(R.id.file_grid);
		listView = (ListView) findViewById(R.id.file_list);
		detailsView = (ListView) findViewById(R.id.file_details_list);
		navigateBar = (ViewGroup) findViewById(R.id.navigate_bar);
		titleScroller = (HorizontalScrollView) findViewById(R.id.title_scroller);
		infoLabel = (TextView) findViewById(R.id.info_label);

		// The three views share the same listeners; only the one matching viewMode is made visible
		// below.
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setOnItemLongClickListener(onItemLongClickListener);

		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		detailsView.setOnItemClickListener(onItemClickListener);
		detailsView.setOnItemLongClickListener(onItemLongClickListener);

		// If viewMode matches none of the three constants, the views keep the visibility the
		// layout gave them.
		if (viewMode == GRID_VIEW) {
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else if (viewMode == LIST_VIEW) {
			gridView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (viewMode == DETAILS_VIEW) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.close).setOnClickListener(onClickListener);

		upBtn = findViewById(R.id.up);
		upBtn.setOnClickListener(onClickListener);

		backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(onClickListener);

		findViewById(R.id.new_folder).setOnClickListener(onClickListener);

		multiSelectBtn = (Button) findViewById(R.id.multi_select);
		multiSelectBtn.setOnClickListener(onClickListener);

		viewBtn = (Button) findViewById(R.id.view);
		viewBtn.setOnClickListener(onClickListener);

		findViewById(R.id.operation).setOnClickListener(onClickListener);

		findViewById(R.id.bookmark).setOnClickListener(onClickListener);

		findViewById(R.id.help).setOnClickListener(onClickListener);

		findViewById(R.id.sort).setOnClickListener(onClickListener);

		findViewById(R.id.sdcard_usage_btn).setOnClickListener(onClickListener);

		// loading runs last because checkDisableAndEnable needs upBtn and backBtn, which are
		// looked up just above.
		loading();

		AdmobUtils.showAd(this, (LinearLayout) findViewById(R.id.id_hold));
	}

	/**
	 * Unlike loading, this lists the folder on the calling thread and reuses the existing adapter,
	 * so an adapter must already exist.
	 */
	public void refresh() {
		files = loadFiles();
		selectedIdxes.clear();
		adapter.refresh(files, selectedIdxes, null);
	}

	/**
	 * A file is highlighted when its absolute path is in the given list. For example, if the list
	 * holds "/sdcard/a.zip" and files[3] has that path, index 3 is highlighted.
	 */
	public void refresh(ArrayList<String> highlightFileName) {
		files = loadFiles();
		selectedIdxes.clear();

		int length = files.length;

		HashSet<Integer> highlightIdxes = new HashSet<Integer>();
		String name;
		for (int i = 0; i != length; i++) {
			name = files[i].getAbsolutePath();
			if (highlightFileName.contains(name)) {
				highlightIdxes.add(i);
			}
		}

		adapter.refresh(files, selectedIdxes, highlightIdxes);
	}

	/**
	 * The selected positions are kept as numbers, so they mark whatever entries now sit at those
	 * positions in the new listing.
	 */
	protected void refreshKeepSelected() {
		files = loadFiles();
		adapter.refresh(files, selectedIdxes, null);
	}

	/**
	 * This may run on the loading thread, so every view change here is posted to the handler, and
	 * the listing is returned for the UI thread to keep. Names starting with "." are left out. A
	 * null listing becomes an empty array, so later code can index files without a null check.
	 * Without an SD card the listing held so far is returned.
	 */
	private File[] loadFiles() {
		// The local starts as the held listing, so that listing is what returns when the SD card
		// is absent.
		File[] files = this.files;
		if (!Utils.isSDCardPresent()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					infoLabel.setText("SD card unmouted or not present!");
					infoLabel.setVisibility(View.VISIBLE);
				}
			});
		} else {
			files = this.current.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return !pathname.getName().startsWith(".");
				}
			});

			if (files == null) {
				files = new File[0];
				handler.post(new Runnable() {

					@Override
					public void run() {
						infoLabel.setText("I got error, sorry!\nplease restart me:(");
						infoLabel.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// Sort type defaults to name and order to ascending. These keys are the same ones
				// written by showSortByDialog.
				int type = PreferenceManager.getDefaultSharedPreferences(this).getInt("sort_by", Utils.SORT_BY_NAME);
				boolean isAsc = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sort_isAsc", true);
				// The array is sorted in place, so callers get it already ordered by the saved
				// preferences.
				Utils.sort(this, files, type, isAsc);
				// The count is copied into a final local so the posted Runnable can read it after
				// this method returns.
				final int length = files.length;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (length == 0) {
							infoLabel.setVisibility(View.VISIBLE);
						} else {
							infoLabel.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		return files;
	}

	/**
	 * The buttons are updated on the calling thread and the listing is read on a new thread. The
	 * listing and a fresh adapter are then set on the UI thread, so taps never see a listing other
	 * than the one shown; the adapter is shared by all three views, so each navigation replaces it.
	 */
	private void loading() {
		// The buttons are set from the current value the caller has just assigned, before the
		// listing is read.
		checkDisableAndEnable();
		new Thread() {

			@Override
			public void run() {
				final File[] loaded = loadFiles();

				handler.post(new Runnable() {

					@Override
					public void run() {
						// files is assigned here on the UI thread, never on the loading thread, so
						// tap handlers read it on the same thread that replaces it.
						files = loaded;
						// The first listing keeps a selection restored in onCreate; later ones start
						// with none.
						if (adapter != null) {
							selectedIdxes.clear();
						}
						// With a null listing, the previous adapter and breadcrumb stay in place.
						if (files != null) {
							adapter = new FileAdapter(Main.this, files, selectedIdxes, viewMode);
							gridView.setAdapter(adapter);
							listView.setAdapter(adapter);
							detailsView.setAdapter(adapter);
							createNavigateBar();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Up is disabled at home and back is disabled when the history is empty. loading calls this on
	 * every navigation.
	 */
	private void checkDisableAndEnable() {
		if (isHome(current)) {
			upBtn.setEnabled(false);
		} else {
			upBtn.setEnabled(true);
		}
		if (stack.isEmpty()) {
			backBtn.setEnabled(false);
		} else {
			backBtn.setEnabled(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside home the back key goes up one level. At home, default handling runs, which
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isHome(current)) {
			up();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showBookMarkDialog() {
		Intent i = new Intent(this, Bookmarks.class);
		startActivityForResult(i, BOOK_MARK_REQUEST_CODE);
	}

	private void showSDCardUsageDialog() {
		Intent i = new Intent(this, SDCardUsage.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the bookmark screen is handled. A folder is navigated to, a file
		// is opened, and a missing path raises an alert.
		if (requestCode == BOOK_MARK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String path = data.getExtras().getString("bookmarked_path");
			File f = new File(path);
			if (f.exists()) {
				if (f.isDirectory()) {
					// Choosing the folder already shown is ignored, which keeps a duplicate entry
					// off the history stack.
					if (!current.getPath().equals(path)) {
						pushToStack(current);
						current = f;
						loading();
					}
				} else {
					Utils.openFile(this, f);
				}
			} else {
				AlertUtils.alert(this, "bookmarked path doesn't Exist!");
			}
		}
	}

	/**
	 * This builds the breadcrumb by walking parents up to home, or up to the root for a folder
	 * outside home.
	 */
	private void createNavigateBar() {
		// If current is a file, the breadcrumb starts from its parent folder.
		File f = current;

		if (f.isFile()) {
			f = f.getParentFile();
		}
		navigateBar.removeAllViews();
		Button btn;
		ArrayList<Button> btns = new ArrayList<Button>();
		// The loop ends because isHome is true for the root, whose parent is null. For example,
		// /sdcard/a/b with home /sdcard collects b, a, sdcard, which are then added in reverse as
		// sdcard, a, b.
		while (true) {
			btn = new Button(this);
			btn.setText(f.getName());
			btn.setBackgroundResource(R.drawable.btn_top);
			final File temp = f;
			// A crumb tap is treated like any other navigation: the folder being left is pushed,
			// then the crumb's folder is loaded.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushToStack(current);
					current = temp;
					loading();
				}
			});
			btns.add(btn);
			if (isHome(f)) {
				int size = btns.size();
				for (int i = size - 1; i >= 0; i--) {
					navigateBar.addView(btns.get(i));
				}
				// 100 ms after the buttons are added, the bar scrolls 480 pixels to the right.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						titleScroller.smoothScrollBy(480, 0);
					}
				}, 100);
				return;
			}
			f = f.getParentFile();
		}
	}

	/**
	 * Home matches case-insensitively against either the "/sdcard" path or the path from
	 * Utils.getSDCardPath. The root counts as home too, since nothing lies above it, so a folder
	 * outside home can be browsed up to it.
	 */
	private boolean isHome(File f) {
		String path = f.getAbsolutePath();
		return path.equalsIgnoreCase(SDCARD_OLD_VERSION_PATH) || path.equalsIgnoreCase(home) || f.getParentFile() == null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// Returning true lets the inflated menu be shown.
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_operation:
				showOptions();
				break;
			case R.id.menu_settings:
				showSettings();
				break;
			case R.id.menu_rate_app:
				SupporterUtils.rate(this);
				break;
		}

		// super is still called after an item is handled, whatever its id.
		return super.onMenuItemSelected(featureId, item);
	}

	private void showSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The thumbnail setting is read from "show_thrumbnail" and defaults to on. Each checkbox
		// change is committed at once and passed to the adapter, so Close has nothing left to
		// apply.
		boolean showThrumbnail = pref.getBoolean("show_thrumbnail", true);
		final SharedPreferences.Editor editor = pref.edit();
		final boolean[] defaultValues = new boolean[] { showThrumbnail };
		DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				editor.putBoolean("show_thrumbnail", isChecked).commit();
				adapter.refreshThumbnail(isChecked);
			}
		};

		new AlertDialog.Builder(this).setMultiChoiceItems(ITEMS, defaultValues, onMultiChoiceClickListener).setNegativeButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}

	/**
	 * This is reached only when isHome(current) is false: the up button is disabled at home and
	 * the back key checks isHome. That keeps getParentFile from returning null here.
	 */
	private void up() {
		pushToStack(current);
		current = current.getParentFile();
		loading();
	}

	/**
	 * Entries whose folder no longer exists are popped and thrown away until one is found. On an
	 * empty stack nothing happens. current is not pushed, so a back step cannot be undone.
	 */
	private void back() {
		while (!stack.empty()) {
			File temp = stack.pop();
			if (temp.exists()) {
				current = temp;
				loading();
				break;
			}
		}
	}

	/**
	 * Removing index 0 drops the oldest folder, since the newest sits on top.
	 */
	private void pushToStack(File bean) {
		stack.push(bean);
		while (stack.size() > STACK_MAX_SIZE) {
			stack.remove(0);
		}
	}

	/**
	 * Outside multi-select the list is empty, which gives the folder-level options New, Paste and
	 * Properties.
	 */
	private final void showOptions() {
		ArrayList<File> selected = new ArrayList<File>();

		if (isMultiSelectMode) {
			for (Integer i : selectedIdxes) {
				selected.add(files[i]);
			}
		}

		showOptions(selected);
	}

	private final void showOptions(final ArrayList<File> selected) {
		// items is final so the index from the tap refers to the same array that was shown.
		final String[] items = getOptionItems(selected);
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {
					doIt(items[which], selected);
				} catch (Exception e) {
					AlertUtils.alertError(Main.this);
				}
			}
		}).create().show();
	}

	/**
	 * Rename, Bookmark, Add to Home and Share read only get(0). Those labels appear only in the
	 * single-selection arrays, so exactly one file is present for them.
	 */
	private void doIt(final String name, final ArrayList<File> selected) {
		if (name.equals(OPTIONS_RENAME)) {
			Utils.rename(this, selected.get(0));
		} else if (name.equals(OPTIONS_COPY)) {
			Utils.copy(this, selected);
			// After Copy or Cut, multi-select is switched off, which also clears the selection.
			if (isMultiSelectMode) {
				selectMode();
				AlertUtils.alert(Main.this, "Multi-Select Off");
			}
		} else if (name.equals(OPTIONS_CUT)) {
			Utils.cut(this, selected);
			if (isMultiSelectMode) {
				selectMode();
				AlertUtils.alert(Main.this, "Multi-Select Off");
			}
		} else if (name.equals(OPTIONS_PASTE)) {
			// A single selected folder is the paste target. Any other selection, including several
			// items, pastes into the current folder.
			if (selected != null && selected.size() == 1) {
				File temp = selected.get(0);
				if (temp.isDirectory()) {
					Utils.paste(this, temp, handler);
				} else {
					Utils.paste(this, current, handler);
				}
			} else {
				Utils.paste(this, current, handler);
			}
		} else if (name.equals(OPTIONS_DELETE)) {
			Utils.showCheckDeleteDialog(this, selected, handler);
		} else if (name.equals(OPTIONS_BOOKMARK)) {
			Utils.bookmark(this, selected.get(0));
		} else if (name.equals(OPTIONS_ZIP_TO)) {
			Utils.zip(this, selected, handler);
		} else if (name.equals(OPTIONS_UNZIP)) {
			Utils.unzip(this, selected, handler);
		} else if (name.equals(OPTIONS_ADD_TO_HOME)) {
			Utils.addToHome(Main.this, selected.get(0));
		} else if (name.equals(OPTIONS_SHARE)) {
			Utils.share(this, selected.get(0));
		} else if (name.equals(OPTIONS_PROPERTIES)) {
			// With nothing selected, Properties describes the current folder.
			if (selected == null || selected.size() == 0) {
				selected.add(current);
			}
			Utils.properties(this, selected);
		} else if (name.equals(OPTIONS_NEW)) {
			Utils.newFolder(this, current);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// These keys are the ones onCreate reads back when the activity is restored.
		out.putBoolean("is_multi_select", isMultiSelectMode);
		out.putInt("view_mode", viewMode);
		out.putString("current_path", current.getAbsolutePath());
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Integer e : selectedIdxes) {
			list.add(e);
		}
		out.putIntegerArrayList("selected_item_idxes", list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Utils state is cleared when the activity is destroyed. The adapter is closed only if a
		// listing was ever installed.
		Utils.clear();
		if (adapter != null) {
			adapter.close();
		}
	}

	/**
	 * The choice goes by selection count, then clipboard state, then item type. The extension
	 * check ignores case, so a single "a.Zip" with an empty clipboard gets
	 * SINGLE_SELECTED_ZIP_NO_CLIP_BOARD.
	 */
	private String[] getOptionItems(ArrayList<File> beans) {
		String[] ret = null;

		if (beans == null || beans.size() == 0) {
			if (Utils.isClipBoardEmpty()) {
				ret = NO_SELECTED_NO_CLIP_BOARD;
			} else {
				ret = NO_SELECTED_CLIP_BOARD_EXISTED;
			}
		} else if (beans.size() == 1) {
			if (Utils.isClipBoardEmpty()) {
				File file = beans.get(0);
				if (file.isDirectory()) {
					ret = SINGLE_SELECTED_DIR_NO_CLIP_BOARD;
				} else if (Utils.getExtension(file.getName()).equalsIgnoreCase("zip")) {
					ret = SINGLE_SELECTED_ZIP_NO_CLIP_BOARD;
				} else {
					ret = SINGLE_SELECTED_FILE_NO_CLIP_BOARD;
				}
			} else {
				File file = beans.get(0);
				if (file.isDirectory()) {
					ret = SINGLE_SELECTED_DIR_CLIP_BOARD_EXISTED;
				} else if (Utils.getExtension(file.getName()).equalsIgnoreCase("zip")) {
					ret = SINGLE_SELECTED_ZIP_CLIP_BOARD_EXISTED;
				} else {
					ret = SINGLE_SELECTED_FILE_CLIP_BOARD_EXISTED;
				}
			}
		} else {
			if (Utils.isClipBoardEmpty()) {
				ret = MULTI_SELECTED_NO_CLIP_BOARD;
			} else {
				ret = MULTI_SELECTED_CLIP_BOARD_EXISTED;
			}
		}
		return ret;
	}

	private final void showSortByDialog() {
		String[] items = new String[] { "Name", "Type", "Date Modified", "Size" };
		// The one-element array lets the dialog's listeners change the chosen type. Picking a row
		// only updates it; nothing is sorted or saved until Ascending or Descending is pressed.
		final int[] type = new int[] { PreferenceManager.getDefaultSharedPreferences(this).getInt("sort_by", Utils.SORT_BY_NAME) };
		// This maps the stored sort type onto its dialog row. Any other stored value shows row 0.
		int settingIndex = 0;
		if (type[0] == Utils.SORT_BY_NAME) {
			settingIndex = 0;
		} else if (type[0] == Utils.SORT_BY_TYPE) {
			settingIndex = 1;
		} else if (type[0] == Utils.SORT_BY_MODIFIED_TIME) {
			settingIndex = 2;
		} else if (type[0] == Utils.SORT_BY_SIZE) {
			settingIndex = 3;
		}
		new AlertDialog.Builder(this).setSingleChoiceItems(items, settingIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (whichButton == 0) {
					type[0] = Utils.SORT_BY_NAME;
				} else if (whichButton == 1) {
					type[0] = Utils.SORT_BY_TYPE;
				} else if (whichButton == 2) {
					type[0] = Utils.SORT_BY_MODIFIED_TIME;
				} else if (whichButton == 3) {
					type[0] = Utils.SORT_BY_SIZE;
				}
			}
		}).setPositiveButton("Ascending", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// The held listing is re-sorted in place. Both sort preferences are saved so
					// later loads keep this order, and the selected positions are kept as they
					// were.
					Utils.sort(Main.this, files, type[0], true);
					PreferenceManager.getDefaultSharedPreferences(Main.this).edit().putInt("sort_by", type[0]).putBoolean("sort_isAsc", true).commit();
					adapter.refresh(files, selectedIdxes, null);
					AlertUtils.alert(Main.this, "Mission Completed:)");
				} catch (Exception e) {
					AlertUtils.alertError(Main.this);
				}
			}
		}).setNegativeButton("Descending", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Utils.sort(Main.this, files, type[0], false);
					PreferenceManager.getDefaultSharedPreferences(Main.this).edit().putInt("sort_by", type[0]).putBoolean("sort_isAsc", false).commit();
					adapter.refresh(files, selectedIdxes, null);
					AlertUtils.alert(Main.this, "Mission Completed:)");
				} catch (Exception e) {
					AlertUtils.alertError(Main.this);
				}
			}
		}).create().show();
	}

	private void help() {
		AlertUtils.alertDialog(this, "Tap a folder to open it, tap a file to open it with an app.\n"
				+ "Long press an item, or tap Operation, for what you can do with it.\n"
				+ "Multi-Select: tap items to select several, then Operation acts on all of them.\n"
				+ "Bookmark: the folders and files you bookmarked.\n"
				+ "View: grid, list or details. Sort: by name, type, date or size.");
	}

	/**
	 * The mode cycles grid (0), list (1), details (2), then back to grid, and is saved at once for
	 * the next start.
	 */
	private void changeViewMode() {
		viewMode++;
		viewMode %= 3;
		PreferenceManager.getDefaultSharedPreferences(Main.this).edit().putInt("view_mode", viewMode).commit();

		if (viewMode == GRID_VIEW) {
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else if (viewMode == LIST_VIEW) {
			gridView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (viewMode == DETAILS_VIEW) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			// The adapter is told the new mode because one adapter serves all three views.
			adapter.setViewMode(viewMode);
		}
	}

	private void selectMode() {
		// Switching either way clears the selection, and the button text shows the new state.
		isMultiSelectMode = !isMultiSelectMode;
		if (isMultiSelectMode) {
			multiSelectBtn.setText("Multi-Select On");
		} else {
			multiSelectBtn.setText("Multi-Select Off");
		}
		selectedIdxes.clear();
		if (adapter != null) {
			adapter.refresh(files, selectedIdxes, null);
		}
	}
}
