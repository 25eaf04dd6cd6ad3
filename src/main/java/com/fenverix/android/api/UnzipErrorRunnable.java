/*
 * Posted by UnzipTask when extraction throws. It refreshes the listing, shows the error alert and
 * dismisses the progress dialog.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

class UnzipErrorRunnable implements Runnable
{
	private final Main main;

	private final ProgressDialog progressDialog;

	UnzipErrorRunnable(final Main main , final ProgressDialog progressDialog)
	{
		this.main = main;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		main.refresh();
		AlertUtils.alertError(main);
		progressDialog.dismiss();
	}
}
