/*
 * Checks Utils.sort on every key in both directions, including a long run of equal dates, the
 * names paste picks on a clash, how paste tells a subfolder from a sibling with a shared prefix,
 * and that Ziper.unzip keeps entries inside the target.
 */
package com.fenverix.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenverix.android.api.Utils;
import com.fenverix.android.api.Ziper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The rules Main's actions rest on: sorting, paste names and targets, and safe extraction. */
public class RulesTest extends AppTest {

	/**
	 * Sorts a copy so each call starts from the same input order.
	 */
	private static List<String> sorted(File[] input, int by, boolean isAsc) {
		File[] files = input.clone();
		Utils.sort(null, files, by, isAsc);
		List<String> ret = new ArrayList<String>();
		for (File f : files) {
			ret.add(f.getName());
		}
		return ret;
	}

	@Test
	public void sortPutsFoldersFirstAndOrdersEachKeyBothWays() throws Exception {
		File c = file("c.txt", "c");
		File a = file("a.zip", "aaa");
		File b = file("B.doc", "bb");
		a.setLastModified(1000000);
		b.setLastModified(2000000);
		c.setLastModified(3000000);
		File[] input = { c, dir("y"), a, dir("X"), b };
		// Folders come first in both directions, and names ignore case: a.zip sorts before B.doc
		// though B comes before a in ASCII.
		assertEquals(list("X", "y", "a.zip", "B.doc", "c.txt"), sorted(input, Utils.SORT_BY_NAME, true));
		assertEquals(list("y", "X", "c.txt", "B.doc", "a.zip"), sorted(input, Utils.SORT_BY_NAME, false));
		// subList(2, 5) skips the two folders; by type the extensions run doc, txt, zip.
		assertEquals(list("B.doc", "c.txt", "a.zip"), sorted(input, Utils.SORT_BY_TYPE, true).subList(2, 5));
		assertEquals(list("a.zip", "c.txt", "B.doc"), sorted(input, Utils.SORT_BY_TYPE, false).subList(2, 5));
		assertEquals(list("a.zip", "B.doc", "c.txt"), sorted(input, Utils.SORT_BY_MODIFIED_TIME, true).subList(2, 5));
		assertEquals(list("c.txt", "B.doc", "a.zip"), sorted(input, Utils.SORT_BY_MODIFIED_TIME, false).subList(2, 5));
		// Size ascending runs c.txt (1 byte), B.doc (2), a.zip (3).
		assertEquals(list("c.txt", "B.doc", "a.zip"), sorted(input, Utils.SORT_BY_SIZE, true).subList(2, 5));
		assertEquals(list("a.zip", "B.doc", "c.txt"), sorted(input, Utils.SORT_BY_SIZE, false).subList(2, 5));
	}

	@Test
	public void sortByDateSurvivesManyEqualTimes() throws Exception {
		File[] files = new File[300];
		for (int i = 0; i < files.length; i++) {
			files[i] = file("f" + i, "");
			// i * 7 % 5 yields only five times, 0 to 4,000,000 ms, so about 60 files share each; i
			// = 1 gives 2,000,000.
			files[i].setLastModified((i * 7 % 5) * 1000000L);
		}
		for (boolean isAsc : new boolean[] { true, false }) {
			// The descending pass starts from the ascending result.
			Utils.sort(null, files, Utils.SORT_BY_MODIFIED_TIME, isAsc);
			for (int i = 1; i < files.length; i++) {
				long step = files[i].lastModified() - files[i - 1].lastModified();
				assertTrue(isAsc ? step >= 0 : step <= 0);
			}
		}
	}

	@Test
	public void pasteNumbersClashesAndTellsSubfoldersFromSiblings() throws Exception {
		file("a.txt", "a");
		file("a(1).txt", "a1");
		file("b", "b");
		dir("s");
		dir("sb");
		start();
		select("a.txt", "b");
		choose("Copy");
		click(R.id.operation);
		// With a(1).txt taken the pasted a.txt becomes a(2).txt, and b, which has no extension,
		// gets the number at its end.
		work(() -> choose("Paste"));
		assertTrue(new File(home, "a(2).txt").isFile());
		assertTrue(new File(home, "b(1)").isFile());
		act("s", "Copy");
		// sb starts with s but isn't inside it, so the paste is allowed.
		work(() -> act("sb", "Paste"));
		assertTrue(new File(home, "sb/s").isDirectory());
	}

	@Test
	public void extractSkipsEntriesThatLeaveTheTarget() throws Exception {
		File zip = new File(home, "p.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// This entry would resolve to t/evil.txt, beside the target t/p.
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write('e');
		out.putNextEntry(new ZipEntry("ok.txt"));
		out.write('o');
		out.close();
		File target = new File(home, "t/p");
		// The archive is opened here and passed in, with null as the third argument.
		new Ziper().unzip(new ZipFile(zip), target.getPath(), null);
		assertTrue(new File(target, "ok.txt").isFile());
		assertFalse(new File(home, "t/evil.txt").exists());
	}
}
