/*
 * Starts Main on files laid out under the mounted home folder and checks its own screen: listing
 * and order, breadcrumb, up and back, opening files, new folders, sorting, view modes, thumbnails,
 * sharing, shortcuts and the menu. Each test builds its files before start(), because start()
 * waits for the first listing. Any step that changes folder goes through reload(), so the asserts
 * read the new adapter rather than the old one. Calling start() again builds a fresh Main, which
 * is how a test checks what a new instance keeps, such as the sort key, the view mode and the
 * thumbnail setting.
 */
package com.fenverix.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** What Main's own screen does, apart from the actions on the selection. */
public class MainTest extends AppTest {

	@Test
	public void startListsTheSdCard() throws Exception {
		file("b.txt", "b");
		file("A.txt", "a");
		file(".hidden", "h");
		dir("z");
		dir("empty");
		start();
		// Folders come before files, and .hidden is not listed.
		assertEquals(list("empty", "z", "A.txt", "b.txt"), names());
		assertEquals(View.GONE, main.findViewById(R.id.info_label).getVisibility());
		// One child view per listed item shows that the grid was laid out, not only given an
		// adapter.
		assertEquals(4, grid().getChildCount());
		reload(() -> tap("empty"));
		// The info label shows only for a folder with nothing to list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.info_label).getVisibility());
	}

	/**
	 * Joins each breadcrumb button's text, each after a slash, so buttons for home, a and b read
	 * "/" + home's name + "/a/b".
	 */
	private String crumbs() {
		ViewGroup bar = main.findViewById(R.id.navigate_bar);
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			buf.append('/').append(((Button) bar.getChildAt(i)).getText());
		}
		return buf.toString();
	}

	@Test
	public void navigatesWithBreadcrumbUpAndBack() throws Exception {
		file("a/b/c.txt", "c");
		start();
		View up = main.findViewById(R.id.up);
		// At home there is no parent to go up to and no history to go back through.
		assertFalse(up.isEnabled());
		assertFalse(main.findViewById(R.id.back).isEnabled());
		reload(() -> tap("a"));
		reload(() -> tap("b"));
		assertEquals(list("c.txt"), names());
		assertEquals("/" + home.getName() + "/a/b", crumbs());
		assertTrue(up.isEnabled());
		ViewGroup bar = main.findViewById(R.id.navigate_bar);
		// The first crumb jumps straight to home.
		reload(() -> bar.getChildAt(0).performClick());
		assertEquals(list("a"), names());
		// Back returns to a/b, the folder shown before the crumb jump.
		reload(() -> click(R.id.back));
		assertEquals(list("c.txt"), names());
		reload(() -> click(R.id.up));
		assertEquals(list("b"), names());
		// The hardware back key leaves a for home, where up is disabled again.
		reload(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(list("a"), names());
		assertFalse(up.isEnabled());
	}

	@Test
	public void opensAFileByItsTypeOrAsks() throws Exception {
		File txt = file("a.txt", "a");
		file("b.xyz", "b");
		file("d/c.txt", "c");
		start();
		tap("a.txt");
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type comes from the txt extension.
		assertEquals("text/plain", view.getType());
		assertEquals(txt.getAbsolutePath(), view.getData().getPath());
		tap("b.xyz");
		// An unknown extension gets a dialog asking which kind of content to open it as.
		assertEquals(list("Text", "Audio", "Video", "Image"), items());
		choose("Image");
		assertEquals("image/*", nextStarted(main).getType());
		// A tap while a folder loads opens the item shown, not what the new listing holds there.
		int position = position("a.txt");
		grid().performItemClick(null, position("d"), 0);
		// There is no idle() before the second tap, so the listing of d can't reach the grid and
		// the tap lands while d still loads.
		Thread.sleep(300);
		grid().performItemClick(null, position, position);
		assertEquals(txt.getAbsolutePath(), nextStarted(main).getData().getPath());
	}

	@Test
	public void startsAtTheShortcutsFolder() throws Exception {
		file("a/in.txt", "x");
		start(new Intent().putExtra("current_path", new File(home, "a").getAbsolutePath()));
		assertEquals(list("in.txt"), names());
		// A start folder below home can still go up.
		assertTrue(main.findViewById(R.id.up).isEnabled());
		// A folder outside home is browsed up to the root.
		File outside = home.getParentFile();
		start(new Intent().putExtra("current_path", outside.getAbsolutePath()));
		assertEquals("/" + outside.getAbsolutePath(), crumbs());
		// Each press of up reloads the parent's listing, until up disables itself.
		while (main.findViewById(R.id.up).isEnabled()) {
			reload(() -> click(R.id.up));
		}
		// At the root there is a single crumb with empty text, which crumbs() turns into "/".
		assertEquals("/", crumbs());
	}

	@Test
	public void missingStartFolderAlertsAndOpensHome() throws Exception {
		file("a/in.txt", "x");
		start(new Intent().putExtra("current_path", new File(home, "gone").getAbsolutePath()));
		// Main warns about the missing folder and lists home instead, which holds a.
		assertEquals("Current folder doesn't exist", shadowOf(dialog()).getMessage());
		assertEquals(list("a"), names());
	}

	/**
	 * Types a name into the name dialog and confirms it.
	 */
	private void answer(String name) {
		((EditText) dialog().findViewById(R.id.newfilename)).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void makesANewFolderAndRefusesBlankOrTakenNames() throws Exception {
		file("b.txt", "b");
		start();
		click(R.id.new_folder);
		// Surrounding spaces are trimmed, so the folder is made as new.
		answer("  new  ");
		assertTrue(new File(home, "new").isDirectory());
		assertEquals(list("new", "b.txt"), names());
		View row = grid().getAdapter().getView(0, null, grid());
		// The row built for the new folder at position 0 carries this background colour.
		assertEquals(0xffe4e0dc, ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
		click(R.id.new_folder);
		// A name of only spaces is refused with a failure toast.
		answer(" ");
		assertEquals("Opps ! Mission Failed :(", ShadowToast.getTextOfLatestToast());
		// New on the operation dialog opens the same name dialog as the new folder button.
		click(R.id.operation);
		choose("New");
		answer("b.txt");
		assertEquals("There is already a file with the same name in this location:( ", ShadowToast.getTextOfLatestToast());
		// Only b.txt and new remain in home, so neither refused name made anything.
		assertEquals(2, home.list().length);
	}

	@Test
	public void sortsByTheChosenKeyAndKeepsIt() throws Exception {
		file("a.txt", "aaa");
		file("b.txt", "b");
		file("c.txt", "cc");
		dir("z");
		start();
		// The sort dialog lists four keys; its negative button orders descending and its positive
		// button ascending.
		click(R.id.sort);
		assertEquals(list("Name", "Type", "Date Modified", "Size"), items());
		choose("Size");
		press(AlertDialog.BUTTON_NEGATIVE);
		// Descending by size puts a.txt (3 bytes) before c.txt (2) and b.txt (1), with the folder
		// z still first.
		assertEquals(list("z", "a.txt", "c.txt", "b.txt"), names());
		reload(() -> tap("z"));
		reload(() -> click(R.id.up));
		// Leaving and coming back keeps the size order.
		assertEquals(list("z", "a.txt", "c.txt", "b.txt"), names());
		click(R.id.sort);
		choose("Name");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(list("z", "a.txt", "b.txt", "c.txt"), names());
	}

	@Test
	public void viewCyclesGridListAndDetailsAndIsKept() throws Exception {
		file("a.txt", "aaa");
		start();
		View list = main.findViewById(R.id.file_list);
		View details = main.findViewById(R.id.file_details_list);
		// Each click of view moves to the next mode: grid, list, details, then grid again.
		click(R.id.view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid().getVisibility());
		// The list mode's rows use the list item layout.
		assertEquals(R.id.list_item_panel, grid().getAdapter().getView(0, null, grid()).getId());
		click(R.id.view);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		View row = grid().getAdapter().getView(0, null, grid());
		// Details rows show the size as bytes with no space, the extension upper-cased and the
		// date as month/day/year.
		assertEquals("3bytes", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertEquals("TXT", ((TextView) row.findViewById(R.id.type)).getText().toString());
		String date = DateFormat.format("MM/dd/yyyy", new File(home, "a.txt").lastModified()).toString();
		assertEquals(date, ((TextView) row.findViewById(R.id.modified_at)).getText().toString());
		// A fresh Main opens in details, the last mode chosen.
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_details_list).getVisibility());
		click(R.id.view);
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.file_details_list).getVisibility());
	}

	/**
	 * Builds a fresh row for the named item and returns its icon.
	 */
	private ImageView icon(String name) {
		return grid().getAdapter().getView(position(name), null, grid()).findViewById(R.id.icon);
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(String name) {
		// On Linux this folder lists the process's open descriptors as links, and resolving each
		// gives the path it holds; one closed between listing and resolving throws and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (fd.getCanonicalPath().endsWith(File.separator + name)) {
					return true;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
	}

	@Test
	public void settingsTurnImageThumbnailsOffAndKeepIt() throws Exception {
		// A 200 by 150 image, wider than the 128 pixel thumbnail it is scaled to.
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(home, "p.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		start();
		ImageView thumbnail = icon("p.png");
		// The thumbnail loads off the main thread, so the test waits for its 128 pixel width and
		// then for the decoder to close the file.
		waitFor(() -> thumbnail.getDrawable().getIntrinsicWidth() == 128);
		waitFor(() -> !isOpen("p.png"));
		// A row rebound from an image still decoding to one already shown keeps the one shown.
		Files.copy(new File(home, "p.png").toPath(), new File(home, "q.png").toPath());
		main.refresh();
		// The row is built for q.png first, starting its decode, then rebound to p.png, which is
		// already decoded.
		View row = grid().getAdapter().getView(position("q.png"), null, grid());
		grid().getAdapter().getView(position("p.png"), row, grid());
		Drawable shown = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
		waitFor(() -> icon("q.png").getDrawable().getIntrinsicWidth() == 128);
		// The sleep and idle give a late q.png result time to post to the main looper; the row
		// must still hold p.png's drawable.
		Thread.sleep(200);
		idle();
		assertSame(shown, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// Settings holds one option, checked while thumbnails are on.
		assertEquals(list("Show Thumbnails for Images"), items());
		// Advances the main looper clock by 100 ms before the checked state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(dialog().getListView().isItemChecked(0));
		// One click unchecks it and writes false to the preference.
		dialog().getListView().performItemClick(null, 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("show_thrumbnail", true));
		start();
		ImageView plain = icon("p.png");
		idle();
		// A fresh Main shows the generic image icon instead of a thumbnail.
		assertEquals(R.drawable.img, shadowOf(plain.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharesAFileThroughAChooser() throws Exception {
		File a = file("a.txt", "a");
		start();
		// The file goes out as a SEND stream wrapped in a chooser.
		act("a.txt", "Share & Send");
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void addToHomeBroadcastsAShortcutThatReopensMainThere() throws Exception {
		file("d/x.txt", "x");
		start();
		act("d", "Add to Home");
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the launcher's install request.
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("d", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut intent must resolve to Main, and starting Main with it opens d.
		ResolveInfo target = main.getPackageManager().resolveActivity(shortcut, 0);
		assertEquals(Main.class.getName(), target.activityInfo.name);
		start(shortcut);
		assertEquals(list("x.txt"), names());
	}

	@Test
	public void rateOpensTheStorePage() throws Exception {
		start();
		shadowOf(main).clickMenuItem(R.id.menu_rate_app);
		Intent rate = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store link carries the app's package name.
		assertEquals("market://details?id=com.fenverix.android.filemanager", rate.getDataString());
	}

	@Test
	public void helpTellsHowToUseTheScreen() throws Exception {
		start();
		click(R.id.help);
		// Help shows a message that mentions long press.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Long press"));
	}

	@Test
	public void closeEndsMain() throws Exception {
		start();
		click(R.id.close);
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainKeepsFolderAndViewMode() throws Exception {
		file("a/b.txt", "b");
		start();
		reload(() -> tap("a"));
		click(R.id.view);
		// Recreating Main must bring back folder a, list mode and an enabled up button; the new
		// instance loads its listing again, hence the wait.
		controller.recreate();
		main = controller.get();
		waitFor(() -> grid().getAdapter() != null);
		assertEquals(list("b.txt"), names());
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_list).getVisibility());
		assertTrue(main.findViewById(R.id.up).isEnabled());
	}
}
