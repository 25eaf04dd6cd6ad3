/*
 * Posted by PasteTask when the paste throws an IOException. It shows the error alert and dismisses
 * the dialog, but does not refresh the listing.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

class PasteErrorRunnable implements Runnable
{
	private final ProgressDialog progressDialog;

	private final Main main;

	PasteErrorRunnable(final Main main , final ProgressDialog progressDialog)
	{
		this.main = main;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		AlertUtils.alertError(main);
		progressDialog.dismiss();
	}
}
