/*
 * Posted by UnzipTask once Ziper has finished or been canceled. It refreshes with the output
 * folder path, reports a cancel or a success as the Ziper says, then dismisses the progress
 * dialog.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

import java.util.ArrayList;

class UnzipDoneRunnable implements Runnable
{
	private final Ziper ziper;

	private final Main main;

	private final ProgressDialog progressDialog;

	private final String dirPath;

	UnzipDoneRunnable(final String dirPath , final Ziper ziper , final Main main , final ProgressDialog progressDialog)
	{
		this.dirPath = dirPath;
		this.ziper = ziper;
		this.main = main;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		// Holds only dirPath, the folder made for the extracted entries.
		ArrayList<String> highlight = new ArrayList<String>();
		highlight.add(dirPath);
		if(ziper.isCanceled())
		{
			main.refresh(highlight);
			AlertUtils.alertCanceled(main);
		}
		else
		{
			main.refresh(highlight);
			AlertUtils.alertSuccessed(main);
		}
		progressDialog.dismiss();
	}
}
