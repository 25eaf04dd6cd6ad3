/*
 * Background thread that extracts only the first selected file, read as a zip, into a new folder
 * beside it named after its base name. It sets the dialog maximum to the archive's entry count and
 * lets Ziper extract with UnzipProgressListener. It then posts UnzipDoneRunnable, or
 * UnzipErrorRunnable on any exception.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fenverix.android.filemanager.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

class UnzipTask extends Thread
{
	private final ProgressDialog progressDialog;

	private final Ziper ziper;

	private final Handler handler;

	private final ArrayList<File> selected;

	private final Main main;

	UnzipTask(final ArrayList<File> selected ,  final ProgressDialog progressDialog , final Ziper ziper , final Handler handler , final Main main)
	{
		this.selected = selected;
		this.progressDialog = progressDialog;
		this.ziper = ziper;
		this.handler = handler;
		this.main = main;
	}

	@Override
	public void run()
	{
		try
		{
			File temp = selected.get(0);
			final String dirPath = Utils.generateUnzipDirPath(temp);
			ZipFile zipFile = new ZipFile(temp);
			progressDialog.setMax(zipFile.size());
			try
			{
				ziper.unzip(zipFile, dirPath, new UnzipProgressListener(progressDialog));
			}
			finally
			{
				// Closed in finally so the archive is released even when unzip throws.
				zipFile.close();
			}
			handler.post(new UnzipDoneRunnable(dirPath, ziper, main, progressDialog));
		}
		catch(Exception e)
		{
			handler.post(new UnzipErrorRunnable(main, progressDialog));
		}
	}
}
