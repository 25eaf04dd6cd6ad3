package com.fenverix.android.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenverix.android.api.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts Main as the launcher does, on a mounted SD card, and drives it through its own views,
 * awaiting its worker threads and idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected File home;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Environment.getExternalStorageDirectory();
		home.mkdirs();
		Utils.clear();
	}

	protected File file(String path, String content) throws IOException {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	protected File dir(String path) {
		File f = new File(home, path);
		f.mkdirs();
		return f;
	}

	protected Main start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		waitFor(() -> grid().getAdapter() != null);
		return main;
	}

	protected Main start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most five seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the action, then waits until Main has loaded a new listing. */
	protected void reload(Runnable action) {
		Adapter before = grid().getAdapter();
		action.run();
		waitFor(() -> grid().getAdapter() != before);
	}

	/** Runs the action, then waits until its progress dialog is dismissed. */
	protected void work(Runnable action) {
		action.run();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	protected GridView grid() {
		return main.findViewById(R.id.file_grid);
	}

	protected List<String> names() {
		Adapter adapter = grid().getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ret.add(((File) adapter.getItem(i)).getName());
		}
		return ret;
	}

	protected int position(String name) {
		return names().indexOf(name);
	}

	protected void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	protected void tap(String name) {
		int position = position(name);
		grid().performItemClick(null, position, position);
		idle();
	}

	protected void longPress(String name) {
		int position = position(name);
		AdapterView.OnItemLongClickListener listener = grid().getOnItemLongClickListener();
		assertTrue(listener.onItemLongClick(grid(), null, position, position));
		idle();
	}

	/** Turns multi-select on, taps the items, then opens the options for them. */
	protected void select(String... names) {
		click(R.id.multi_select);
		for (String name : names) {
			tap(name);
		}
		click(R.id.operation);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static List<String> items() {
		List<String> ret = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog()).getItems()) {
			ret.add(item.toString());
		}
		return ret;
	}

	/** Picks one of the options that the latest dialog lists. */
	protected static void choose(String item) {
		int index = items().indexOf(item);
		assertTrue(item + " not in " + items(), index >= 0);
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	/** Long presses the item, then picks the option. */
	protected void act(String name, String option) {
		longPress(name);
		choose(option);
	}

	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static List<String> list(String... names) {
		return Arrays.asList(names);
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
