/*
 * Drives the actions Main offers on selected items: which options each selection and clipboard
 * state gets, multi-select, rename, copy, cut, paste, delete, zip and extract. Long running
 * actions show a progress dialog and run off the main thread, so each is wrapped in work(), which
 * waits for that dialog to close before the asserts read files or the listing. A clipboard filled
 * by Cut is still there in a new Main started afterwards, which one test uses to paste from
 * another folder.
 */
package com.fenverix.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The actions Main offers on the selection and the clipboard. */
public class OperationsTest extends AppTest {

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void operationButtonMenuItemAndLongPressOfferTheActions() throws Exception {
		file("a.txt", "a");
		start();
		click(R.id.operation);
		// With nothing selected the options are New and Properties, from the button and the menu
		// item alike.
		assertEquals(list("New", "Properties"), items());
		shadowOf(main).clickMenuItem(R.id.menu_operation);
		assertEquals(list("New", "Properties"), items());
		longPress("a.txt");
		assertEquals(list("Rename", "Copy", "Cut", "Delete", "Share & Send", "Bookmark it", "Zip", "Properties"), items());
	}

	@Test
	public void optionsFitTheSelectionAndTheClipboard() throws Exception {
		file("d/x.txt", "x");
		file("a.txt", "a");
		file("p.ZIP", "z");
		start();
		longPress("d");
		// A folder gets Add to Home instead of Share & Send.
		assertEquals(list("Rename", "Copy", "Cut", "Delete", "Bookmark it", "Add to Home", "Zip", "Properties"), items());
		longPress("p.ZIP");
		// The zip extension is matched regardless of case, and a zip file gets Extract instead of
		// Zip.
		assertEquals(list("Rename", "Copy", "Cut", "Delete", "Share & Send", "Bookmark it", "Extract", "Properties"), items());
		click(R.id.multi_select);
		tap("a.txt");
		// Long pressing d with a.txt tapped acts on both, so only options for several items are
		// left.
		longPress("d");
		assertEquals(list("Copy", "Cut", "Delete", "Zip", "Properties"), items());
		choose("Copy");
		// Copying turns multi-select off again.
		assertEquals("Multi-Select Off", ((Button) main.findViewById(R.id.multi_select)).getText().toString());
		click(R.id.operation);
		// A filled clipboard adds Paste to every option list.
		assertEquals(list("New", "Paste", "Properties"), items());
		longPress("d");
		assertEquals(list("Rename", "Copy", "Cut", "Paste", "Delete", "Bookmark it", "Add to Home", "Zip", "Properties"), items());
		longPress("a.txt");
		assertEquals(list("Rename", "Copy", "Cut", "Paste", "Delete", "Share & Send", "Bookmark it", "Zip", "Properties"), items());
		longPress("p.ZIP");
		assertEquals(list("Rename", "Copy", "Cut", "Paste", "Delete", "Share & Send", "Bookmark it", "Extract", "Properties"), items());
		select("a.txt", "p.ZIP");
		assertEquals(list("Copy", "Cut", "Paste", "Delete", "Zip", "Properties"), items());
		// A vanished clipboard counts as empty.
		Files.delete(new File(home, "d/x.txt").toPath());
		Files.delete(new File(home, "d").toPath());
		Files.delete(new File(home, "a.txt").toPath());
		longPress("p.ZIP");
		assertFalse(items().contains("Paste"));
	}

	@Test
	public void multiSelectActsOnAllSelected() throws Exception {
		file("a.txt", "a");
		file("b.txt", "b");
		file("c.txt", "c");
		start();
		click(R.id.multi_select);
		assertEquals("Multi-Select On", ((Button) main.findViewById(R.id.multi_select)).getText().toString());
		tap("a.txt");
		tap("c.txt");
		tap("b.txt");
		// Tapping b.txt a second time unselects it, so only a.txt and c.txt are deleted.
		tap("b.txt");
		click(R.id.operation);
		choose("Delete");
		// Several items get a plural title.
		assertEquals("Are you sure you want to delete these items?", shadowOf(dialog()).getTitle());
		work(() -> press(AlertDialog.BUTTON_POSITIVE));
		assertEquals(list("b.txt"), names());
	}

	/**
	 * Renames through the long press dialog, whose field starts out holding the current name.
	 */
	private void rename(String name, String newName) {
		act(name, "Rename");
		EditText editor = dialog().findViewById(R.id.newfilename);
		assertEquals(name, editor.getText().toString());
		editor.setText(newName);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void renamesAndRefusesATakenName() throws Exception {
		file("a.txt", "a");
		file("b.txt", "b");
		start();
		rename("a.txt", "c.txt");
		assertEquals("a", read(new File(home, "c.txt")));
		assertEquals(list("b.txt", "c.txt"), names());
		rename("c.txt", "b.txt");
		// Renaming onto b.txt is refused and both files keep their contents.
		assertEquals("There is already a file with the same name in this location:( ", ShadowToast.getTextOfLatestToast());
		assertEquals("b", read(new File(home, "b.txt")));
		assertTrue(new File(home, "c.txt").exists());
	}

	@Test
	public void copiesThenPastesWithNumberedNamesButNotIntoTheSource() throws Exception {
		file("a.txt", "a");
		file("d/e/f.txt", "f");
		dir("t");
		start();
		act("a.txt", "Copy");
		// Pasting on a folder puts the copy inside it.
		work(() -> act("t", "Paste"));
		assertEquals("a", read(new File(home, "t/a.txt")));
		click(R.id.operation);
		// Pasting into home, where a.txt exists, names the copy a(1).txt; d is copied the same way
		// as d(1) with its whole tree.
		work(() -> choose("Paste"));
		act("d", "Copy");
		click(R.id.operation);
		work(() -> choose("Paste"));
		assertEquals(list("d", "d(1)", "t", "a(1).txt", "a.txt"), names());
		assertEquals("f", read(new File(home, "d(1)/e/f.txt")));
		assertEquals("f", read(new File(home, "d/e/f.txt")));
		// Pasting d into itself is refused.
		act("d", "Paste");
		assertEquals("The destination folder is a subfolder of the source folder", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next assert can't pass on the previous one.
		ShadowToast.reset();
		select("d", "t");
		choose("Copy");
		// The clipboard holds t itself, so pasting into t is refused and no t/t is made.
		act("t", "Paste");
		assertEquals("The destination folder is a subfolder of the source folder", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(home, "t/t").exists());
		reload(() -> tap("d"));
		reload(() -> tap("e"));
		ShadowToast.reset();
		click(R.id.operation);
		choose("Paste");
		// Inside d/e the copied d is an ancestor, so paste is refused and the listing stays as it
		// was.
		assertEquals("The destination folder is a subfolder of the source folder", ShadowToast.getTextOfLatestToast());
		assertEquals(list("f.txt"), names());
	}

	@Test
	public void cutThenPasteMovesTheItems() throws Exception {
		file("a.txt", "a");
		file("d/x.txt", "x");
		dir("t");
		start();
		select("a.txt", "d");
		choose("Cut");
		reload(() -> tap("t"));
		click(R.id.operation);
		work(() -> choose("Paste"));
		assertEquals(list("d", "a.txt"), names());
		assertEquals("x", read(new File(home, "t/d/x.txt")));
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "d").exists());
		click(R.id.operation);
		// Pasting cut items moves them into t and empties the clipboard, so Paste is gone from the
		// options.
		assertEquals(list("New", "Properties"), items());
		// A move that renaming can't make, as onto another mount, is reported and leaves the item.
		act("a.txt", "Cut");
		// On Linux /dev/shm is its own tmpfs mount, so a rename from home can't reach it.
		File other = Files.createTempDirectory(Paths.get("/dev/shm"), "paste").toFile();
		start(new Intent().putExtra("current_path", other.getPath()));
		click(R.id.operation);
		work(() -> choose("Paste"));
		// Deleting the folder succeeds only if it is still empty, so nothing was pasted into it.
		assertTrue(other.delete());
		assertEquals("Opps !  I got error.  Sorry:(", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(home, "t/a.txt").exists());
	}

	@Test
	public void deletesFoldersWithTheirContents() throws Exception {
		file("d/e/f.txt", "f");
		file("a.txt", "a");
		start();
		act("d", "Delete");
		assertEquals("Are you sure you want to delete it?", shadowOf(dialog()).getTitle());
		// The folder goes with everything inside it.
		work(() -> press(AlertDialog.BUTTON_POSITIVE));
		assertEquals(list("a.txt"), names());
		assertEquals("Mission Completed ^^", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Entry names are sorted, since the order the zip holds them in is not what is checked.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> ret = new ArrayList<String>();
		ZipFile zipFile = new ZipFile(zip);
		for (ZipEntry entry : Collections.list(zipFile.entries())) {
			ret.add(entry.getName());
		}
		zipFile.close();
		Collections.sort(ret);
		return ret;
	}

	@Test
	public void zipsTheSelectionBesideIt() throws Exception {
		file("d/e/f.txt", "f");
		file("d/g.txt", "g");
		file("b.txt", "b");
		start();
		select("d", "b.txt");
		work(() -> choose("Zip"));
		// The archive is named after the first selected item and written into the current folder,
		// with paths relative to it.
		assertEquals(list("b.txt", "d/e/f.txt", "d/g.txt"), entries(new File(home, "d.zip")));
		assertTrue(names().contains("d.zip"));
	}

	@Test
	public void extractsAZipIntoAFolderNamedAfterIt() throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(home, "p.zip")));
		out.putNextEntry(new ZipEntry("q/r.txt"));
		out.write("r".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("s.txt"));
		out.write("s".getBytes("UTF-8"));
		out.close();
		// A folder p already exists, so extraction goes into p(1).
		dir("p");
		start();
		work(() -> act("p.zip", "Extract"));
		assertEquals("r", read(new File(home, "p(1)/q/r.txt")));
		assertEquals("s", read(new File(home, "p(1)/s.txt")));
		assertEquals(list("p", "p(1)", "p.zip"), names());
	}
}
