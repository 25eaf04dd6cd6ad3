/*
 * Builds framed thumbnails for image files without blocking the caller. loadThumbnail records
 * which path each ImageView now shows and draws a cached scaled bitmap at once. Otherwise it
 * queues a job on a two-thread pool that decodes a subsampled bitmap, scales it to 81x63 and posts
 * back through the static handler. That posted step caches the result and draws only if the view
 * still maps to the same path. One shared instance lives until close clears it and shuts the pool
 * down.
 */
package com.fenverix.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.fenverix.android.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageHelper {

	private static ImageHelper instance;
	private static final Handler handler = new Handler();
	private final HashMap<ImageView, String> mapping;
	/**
	 * Holds unframed scaled bitmaps keyed by absolute path; nothing in this class removes entries.
	 */
	private final HashMap<String, Bitmap> cache;
	private static final int FRAME_SIZE = 128;
	private Bitmap frame;
	private ThreadPoolExecutor threadPool;
	private static final RectF FRAME_RECT =
		new RectF(0, 0, FRAME_SIZE, FRAME_SIZE);
	/**
	 * Places the thumbnail inside the 128x128 frame: 104.5 - 23.5 = 81 wide and 106 - 43 = 63
	 * high. These match SMALL_WIDTH and SMALL_HEIGHT, so the scaled bitmap is drawn without
	 * stretching.
	 */
	private static final RectF THUMB_RECT =
		new RectF(23.5f, 43, 104.5f, 106);
	private static final int SMALL_WIDTH = 81;
	private static final int SMALL_HEIGHT = 63;
	private static final int SMALL_TOP = 43;
	private static final int HARD_CACHE_CAPACITY = 200;
	private static final int CORE_THREAD_SIZE = 2;
	private static final int MAX_THREAD_SIZE = 2;
	private static final long ALIVE_TIME = 3;
	private static final int QUEUE_SIZE = 12;

	private ImageHelper(Context ctx) {
		mapping = new HashMap<ImageView, String>();
		cache = new HashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2);
		// Two workers and twelve queued jobs; once the queue is full the oldest waiting job is
		// discarded, which favours the views requested most recently.
		threadPool = new ThreadPoolExecutor(CORE_THREAD_SIZE,
				MAX_THREAD_SIZE,
				ALIVE_TIME,
				TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(QUEUE_SIZE),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		final Drawable drawable =
			ctx.getResources().getDrawable(R.drawable.img);
		if (drawable instanceof BitmapDrawable) {
			frame = ((BitmapDrawable)drawable).getBitmap();
		} else {
			frame = loadBitmap(drawable, FRAME_SIZE, FRAME_SIZE,
					Bitmap.Config.ARGB_4444);
		}
	}

	/**
	 * Later calls ignore ctx, so the frame bitmap comes from the first caller's resources.
	 */
	public static final ImageHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImageHelper(ctx);
		}
		return instance;
	}
	
	public void close() {
		instance = null;
		threadPool.shutdown();
	}

	private static final Bitmap loadBitmap(Drawable sprite, int width, int height, Bitmap.Config bitmapConfig) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
		final Canvas canvas = new Canvas(bitmap);
		sprite.setBounds(0, 0, width, height);
		sprite.draw(canvas);
		return bitmap;
	}

	/**
	 * A cache hit draws at once. Either way view is mapped to path first, so a late result for a
	 * rebound view can be recognised.
	 */
	public void loadThumbnail(File file, ImageView view) {
		final String path = file.getAbsolutePath();
		Bitmap small = cache.get(path);
		mapping.put(view, path);
		if (small != null) {
			Bitmap bitmap = merge(small, frame);
			view.setImageBitmap(bitmap);
		} else {
			doTask(path, view);
		}
	}

	private void doTask(final String path, final ImageView view) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					doJob(path, view);
				} catch (Throwable ignored) {}
			}
		});
	}

	private void doJob(final String path, final ImageView view) {
		final Bitmap small = loadThumbnail(path);
		if (small != null) {
			// The cache is filled even if the view has since been rebound to another path, so a
			// later request for this path is a hit.
			handler.post(new Runnable() {
				public void run() {
					cache.put(path, small);
					if (notOutOfTime(view, path)) {
						Bitmap bitmap = merge(small, frame);
						view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap loadThumbnail(String path) {
		Bitmap small = null;
		Bitmap src;
		try {
			src = decodeFile(path);
			// A file the decoder can't read either yields null or throws; both make doJob post
			// nothing.
			if (src == null) {
				return small;
			}
		} catch (Throwable ignored) {
			return small;
		}
		small = Bitmap.createScaledBitmap(src,
				SMALL_WIDTH, SMALL_HEIGHT,
				true);
		return small;
	}

	private final boolean notOutOfTime(ImageView view, String path) {
		return mapping.get(view).equals(path);
	}

	/**
	 * Draws frame stretched to 128x128 and thumb into THUMB_RECT on a new ARGB_4444 bitmap; with a
	 * null thumb the frame itself is returned. Assigning the frame parameter leaves the field
	 * untouched.
	 */
	private static final Bitmap merge(Bitmap thumb, Bitmap frame) {
		if (thumb != null) {
			Bitmap bitmap = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE,
					Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bitmap);
			c.drawBitmap(frame, null, FRAME_RECT, null);
			c.drawBitmap(thumb, null, THUMB_RECT, null);
			frame = bitmap;
		}
		return frame;
	}

	private static final Bitmap decodeFile(String path) throws FileNotFoundException {
		return decodeFile(new File(path));
	}

	private static final Bitmap decodeFile(File file) throws FileNotFoundException {
		//Decode image size
		int width;
		int height;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		try {
			BitmapFactory.decodeStream(in, null, o);
		} finally {
			Utils.closeQuietly(in);
		}

		//Find the correct scale value. It should be the power of 2.
		final int REQUIRED_WIDTH = 60;
		final int REQUIRED_HEIGHT = 60;
		width = o.outWidth;
		height = o.outHeight;
		// Halves while both halves stay at least 60. For 1000x800: 500x400 (scale 2), 250x200 (4),
		// 125x100 (8); the next step, 62x50, fails on height, so scale is 8. Unreadable bounds
		// leave sizes of -1, so scale stays 1.
		int scale = 1;
		while (true) {
			if (width / 2 < REQUIRED_WIDTH
					|| height / 2 < REQUIRED_HEIGHT) {
				break;
			}
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		//decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, o2);
		} finally {
			Utils.closeQuietly(in);
		}
	}
}
