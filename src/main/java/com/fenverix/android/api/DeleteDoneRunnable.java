/*
 * Runs on the handler's thread once DeleteTask finishes: it refreshes the listing, reports whether
 * the delete was canceled, succeeded or partly failed, then dismisses the progress dialog.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

import com.fenverix.android.filemanager.Main;

class DeleteDoneRunnable implements Runnable
{
	private final Main main;

	private final boolean deleteSuccessed;

	private final ProgressDialog progressDialog;

	DeleteDoneRunnable(final Main main , final boolean deleteSuccessed , final ProgressDialog progressDialog)
	{
		this.main = main;
		this.deleteSuccessed = deleteSuccessed;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		main.refresh();
		// Checked before deleteSuccessed, since a canceled delete also reports true.
		if(Utils.deleteCanceled)
		{
			AlertUtils.alertCanceled(main);
		}
		else if(deleteSuccessed)
		{
			AlertUtils.alertSuccessed(main);
		}
		else
		{
			AlertUtils.alert(main,"Sorry, Some files can not be Deleted :(");
		}
		progressDialog.dismiss();
	}
}
