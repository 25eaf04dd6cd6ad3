package com.fenverix.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startListsTheSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File home = Environment.getExternalStorageDirectory();
		new File(home, "b.txt").createNewFile();
		new File(home, "a").mkdirs();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = main.findViewById(R.id.file_grid);
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("a", ((File) grid.getAdapter().getItem(0)).getName());
	}
}
