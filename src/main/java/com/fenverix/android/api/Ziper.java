/*
 * Zips files and directory trees into one archive and extracts archives into a directory,
 * reporting progress as (entries done, bytes copied) through OnProgressListener. Each operation
 * starts with reset. cancel sets a volatile flag that both loops check between reads, so another
 * thread can stop a running job; the zip output is still closed, leaving a partial archive. The
 * public zip overloads open the output file and hand off to a recursive private zip that walks
 * directories and prefixes entry names with the relative path.
 */
package com.fenverix.android.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Ziper {

	private static final int BUFFER_SIZE = 2048;
	/**
	 * Running totals for zip, shared across its recursion and cleared by reset; unzip counts into
	 * its own locals instead.
	 */
	private long size;
	private int count;
	private volatile boolean isCanceled;

	public Ziper() {
		reset();
	}

	public final void cancel() {
		this.isCanceled = true;
	}

	public final boolean isCanceled() {
		return this.isCanceled;
	}

	public final void zip(ArrayList<File> selected, String zipName, OnProgressListener li)
	throws IOException {
		File[] files = selected.toArray(new File[0]);
		zip(files, zipName, li);
	}

	public final void zip(File[] files, String zipName,
			OnProgressListener li)
	throws IOException {
		reset();
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipName));
		// Top-level entries get no prefix; each directory level appends its name and
		// File.separator.
		String path = "";
		byte[] buf = new byte[BUFFER_SIZE];
		try {
			zip(files, zipOut, path, buf, li);
		} finally {
			zipOut.close();
		}
	}

	/**
	 * An entry that fails is skipped and the others are still extracted; the first failure is then
	 * thrown, so the caller doesn't report success.
	 */
	public final void unzip(ZipFile zipFile, String dirPath, OnProgressListener li) throws IOException {
		reset();
		Enumeration<? extends ZipEntry> files = zipFile.entries();
		FileOutputStream out = null;
		InputStream in = null;
		IOException failure = null;
		int count = 0;
		long size = 0;
		StringBuilder sb = new StringBuilder();
		for (; files.hasMoreElements();) {
			try {
				if (isCanceled) {
					return;
				}
				ZipEntry entry = files.nextElement();
				in = zipFile.getInputStream(entry);
				sb.setLength(0);
				sb.append(dirPath).append(File.separator).append(entry.getName());
				String name = sb.toString();
				File f = new File(name);
				// An entry whose canonical target falls outside dirPath, such as a name climbing
				// out with .., is skipped without raising a failure.
				if (!isInside(new File(dirPath + File.separator), f)) {
					continue;
				}
				// Directory entries only create folders and add nothing to count or size.
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					f.createNewFile();
					out = new FileOutputStream(f);
					int n;
					byte[] buffer = new byte[1024];
					// Progress is reported before each chunk is written, so size already includes
					// the chunk about to be written.
					while ((n = in.read(buffer)) != -1) {
						size += n;
						if (isCanceled) {
							return;
						}
						if (li != null) {
							li.onProgress(count, size);
						}
						out.write(buffer, 0, n);
					}
					count ++;
					if (li != null) {
						li.onProgress(count, size);
					}
				}
			} catch (IOException e) {
				// skip the entry that failed and go on with the next one
				if (failure == null) {
					failure = e;
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {}
				}
				Utils.closeQuietly(in);
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Directories get no entry of their own, so an empty folder leaves nothing in the archive.
	 * count still rises once per directory, after its contents.
	 */
	private final void zip(File[] files, ZipOutputStream zipOut,
			String path, byte[] buf,
			OnProgressListener listener)
	throws IOException {
		for (File f : files) {
			if (isCanceled) {
				break;
			}
			ZipEntry anEntry;
			FileInputStream in;
			if (f.isDirectory()) {
				zip(f.listFiles(), zipOut, 
						new StringBuilder(path)
						.append(f.getName())
						.append(File.separator)
						.toString(),
						buf, listener);
			} else if (f.isFile()) {
				in = new FileInputStream(f);
				try {
					anEntry = new ZipEntry(new StringBuilder(path).append(f.getName()).toString());
					zipOut.putNextEntry(anEntry);
					int len = in.read(buf);
					for (; len != -1; len = in.read(buf)) {
						if (isCanceled) {
							return;
						}
						size += len;
						if (listener != null) {
							listener.onProgress(count, size);
						}
						zipOut.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
			}
			count ++;
			if (listener != null) {
				listener.onProgress(count, size);
			}
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. The base itself
	 * counts as inside. The separator is appended so a sibling such as /data/outX is not taken as
	 * inside /data/out.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return path.startsWith(basePath);
	}

	private final void reset() {
		count = 0;
		size = 0;
		isCanceled = false;
	}

	interface OnProgressListener {
		public void onProgress(int count, long size);
	}
}
