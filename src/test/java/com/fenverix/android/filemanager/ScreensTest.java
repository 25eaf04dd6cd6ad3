/*
 * Opens the screens Main starts, Bookmarks, Properties and SDCardUsage, mostly from the intents
 * Main sent, and checks what each shows and returns. open() asserts that an intent names the
 * expected activity before building it, so those tests also cover Main's side of the hand-off.
 * Bookmarks hands its pick back to Main through receiveResult, which lists a folder or starts a
 * viewer for a file.
 */
package com.fenverix.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The screens Main opens: Bookmarks, Properties and SDCardUsage. */
public class ScreensTest extends AppTest {

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void bookmarksListPickAndDelete() throws Exception {
		file("d/x.txt", "x");
		file("a.txt", "a");
		start();
		act("d", "Bookmark it");
		act("a.txt", "Bookmark it");
		click(R.id.bookmark);
		Intent intent = nextStarted(main);
		Bookmarks bookmarks = open(Bookmarks.class, intent);
		ListView list = bookmarks.findViewById(R.id.bookmark_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a.txt", ((File) list.getAdapter().getItem(0)).getName());
		// A long press offers deleting the bookmark, which also removes its preference, keyed by
		// absolute path.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		idle();
		choose("Delete this bookmark");
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(new File(home, "a.txt").getAbsolutePath()));
		assertFalse(bookmarks.isFinishing());
		// A click on the remaining bookmark finishes with it as the result.
		list.performItemClick(null, 0, 0);
		assertTrue(bookmarks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
		Intent picked = shadowOf(bookmarks).getResultIntent();
		// Fed to Main, the picked folder d is listed.
		reload(() -> shadowOf(main).receiveResult(intent, Activity.RESULT_OK, picked));
		assertEquals(list("x.txt"), names());
		String file = new File(home, "d/x.txt").getAbsolutePath();
		// A bookmarked file is opened in a viewer rather than listed.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("bookmarked_path", file));
		assertEquals(file, nextStarted(main).getData().getPath());
	}

	@Test
	public void bookmarksWithoutAnyShowsTheLabel() throws Exception {
		Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class).setup().get();
		View label = bookmarks.findViewById(R.id.no_bookmarks_label);
		// The label is set after the bookmarks load, so the test waits for it.
		waitFor(() -> label.getVisibility() == View.VISIBLE);
		bookmarks.findViewById(R.id.close).performClick();
		assertTrue(bookmarks.isFinishing());
	}

	private Properties properties() {
		return open(Properties.class, nextStarted(main));
	}

	@Test
	public void propertiesOfAFileAFolderAndSeveralItems() throws Exception {
		file("a.txt", "abc");
		file("d/e/f.txt", "12345");
		start();
		act("a.txt", "Properties");
		Properties one = properties();
		// Properties loads its values off the main thread, so each check waits for them.
		waitFor(() -> text(one, R.id.props1_value).equals("a.txt"));
		assertEquals("txt File", text(one, R.id.props2_value));
		assertEquals(home.getAbsolutePath(), text(one, R.id.props3_value));
		assertEquals("3 bytes", text(one, R.id.props4_value));
		assertEquals("Size: ", text(one, R.id.props4_name));
		act("d", "Properties");
		Properties folder = properties();
		// The folder's size adds up its contents, f.txt's 5 bytes, and counts one file and one
		// folder, e.
		waitFor(() -> text(folder, R.id.props4_value).equals("5 bytes\nIncluding: 1 Files 1 Folders "));
		assertEquals("d", text(folder, R.id.props1_value));
		assertEquals("Folder", text(folder, R.id.props2_value));
		select("a.txt", "d");
		choose("Properties");
		Properties several = properties();
		// a.txt and d together make 3 + 5 = 8 bytes, with 2 files (a.txt, f.txt) and 2 folders (d,
		// e).
		waitFor(() -> text(several, R.id.props4_value).equals("8 bytes"));
		assertEquals("2 Files 2 Folders ", text(several, R.id.props1_value));
		assertEquals("Mulli File Type", text(several, R.id.props2_value));
		several.findViewById(R.id.close).performClick();
		assertTrue(several.isFinishing());
	}

	@Test
	public void propertiesTypeLineForOneTypeAndForFolders() throws Exception {
		String[][] cases = {
			{ "x.txt", "y.txt", "All are txt Files" },
			{ "d", "e", "All are Folders" },
		};
		file("x.txt", "x");
		file("y.txt", "y");
		dir("d");
		dir("e");
		for (String[] c : cases) {
			// Properties is built straight from a file_paths extra, without going through Main.
			Intent intent = new Intent().putExtra("file_paths",
					new String[] { new File(home, c[0]).getPath(), new File(home, c[1]).getPath() });
			Properties properties = Robolectric.buildActivity(Properties.class, intent).setup().get();
			waitFor(() -> text(properties, R.id.props2_value).equals(c[2]));
		}
	}

	@Test
	public void sdCardUsageShowsTotalAvailableUsedAndBar() throws Exception {
		// Registers 1000 blocks, 400 free and 300 available, of 4096 bytes each: the total
		// 4,096,000 bytes is 3.91 MB of 1,048,576 bytes, and the available 1,228,800 bytes is 1.17
		// MB.
		ShadowStatFs.registerStats(home, 1000, 400, 300);
		start();
		click(R.id.sdcard_usage_btn);
		SDCardUsage usage = open(SDCardUsage.class, nextStarted(main));
		assertEquals("3.91 MB", text(usage, R.id.sdcard_total));
		assertEquals("1.17 MB", text(usage, R.id.sdcard_available));
		// Used is total minus available, 700 blocks or 2,867,200 bytes, shown as 2.73 MB; the bar
		// counts blocks out of 1000.
		assertEquals("2.73 MB", text(usage, R.id.sdcard_used));
		ProgressBar bar = usage.findViewById(R.id.sdcard_usage_bar);
		assertEquals(1000, bar.getMax());
		waitFor(() -> bar.getProgress() == 700);
		usage.findViewById(R.id.close).performClick();
		assertTrue(usage.isFinishing());
	}
}
