/*
 * Background thread that zips the selection into one archive beside the first selected entry,
 * named by Utils.generateZipName. The dialog maximum counts the selected entries and everything
 * nested under them, and Ziper reports progress through ZipProgressListener. It posts
 * ZipDoneRunnable, which checks for a cancel, or ZipErrorRunnable when anything throws.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fenverix.android.filemanager.Main;

import java.io.File;
import java.util.ArrayList;

class ZipTask extends Thread
{
	private final ArrayList<File> selected;

	private final Ziper ziper;

	private final Handler handler;

	private final Main main;

	private final ProgressDialog progressDialog;

	ZipTask(final ProgressDialog progressDialog , final ArrayList<File> selected , final Ziper ziper , final Handler handler , final Main main)
	{
		this.progressDialog = progressDialog;
		this.selected = selected;
		this.ziper = ziper;
		this.handler = handler;
		this.main = main;
	}

	@Override
	public void run()
	{
		try
		{
			progressDialog.setMax(Utils.fetchMaxCount(selected));
			String name = Utils.generateZipName(selected);
			ziper.zip(selected, name, new ZipProgressListener(progressDialog));
			handler.post(new ZipDoneRunnable(ziper, name, main, progressDialog));
		}
		catch(Exception e)
		{
			handler.post(new ZipErrorRunnable(main, progressDialog));
		}
	}
}
