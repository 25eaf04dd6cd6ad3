/*
 * Moves the bar to the count of entries done, matching UnzipTask's maximum of zipFile.size(). The
 * size argument is ignored.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

class UnzipProgressListener implements Ziper.OnProgressListener
{
	private final ProgressDialog progressDialog;

	UnzipProgressListener(final ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}

	@Override
	public void onProgress(int zipedFileCount, long zipedFileSize)
	{
		progressDialog.setProgress(zipedFileCount);
	}
}
