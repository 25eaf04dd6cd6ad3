/*
 * Posted by PasteTask when a cut or copy paste ends without an IOException. It reports a cancel or
 * a success, refreshes with the destination paths the paste recorded, and dismisses the progress
 * dialog.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

import java.util.ArrayList;

class PasteDoneRunnable implements Runnable
{
	private final ArrayList<String> pastedFileName;

	private final ProgressDialog progressDialog;

	private final Main main;

	PasteDoneRunnable(final Main main , final ArrayList<String> pastedFileName , final ProgressDialog progressDialog)
	{
		this.main = main;
		this.pastedFileName = pastedFileName;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		if(Utils.pasteCanceled)
		{
			AlertUtils.alertCanceled(main);
		}
		else
		{
			AlertUtils.alertSuccessed(main);
		}
		main.refresh(pastedFileName);
		progressDialog.dismiss();
	}
}
