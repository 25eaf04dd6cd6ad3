/*
 * Posted by ZipTask after Ziper.zip returns. On a cancel it deletes the file at name and reports
 * the cancel. Otherwise it refreshes with the archive path and reports success. Either way it then
 * dismisses the progress dialog.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

import java.io.File;
import java.util.ArrayList;

class ZipDoneRunnable implements Runnable
{
	private final Ziper ziper;

	private final String name;

	private final Main main;

	private final ProgressDialog progressDialog;

	ZipDoneRunnable(final Ziper ziper , final String name , final Main main , final ProgressDialog progressDialog)
	{
		this.ziper = ziper;
		this.name = name;
		this.main = main;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		if(ziper.isCanceled())
		{
			new File(name).delete();
			AlertUtils.alertCanceled(main);
		}
		else
		{
			ArrayList<String> highlight = new ArrayList<String>();
			highlight.add(name);
			main.refresh(highlight);
			AlertUtils.alertSuccessed(main);
		}
		progressDialog.dismiss();
	}
}
