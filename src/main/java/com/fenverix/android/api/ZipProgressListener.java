/*
 * Sets the bar to the entry count Ziper reports, against ZipTask's maximum from
 * Utils.fetchMaxCount. The size argument is ignored.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;

class ZipProgressListener implements Ziper.OnProgressListener
{
	private final ProgressDialog progressDialog;

	ZipProgressListener(final ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}

	@Override
	public void onProgress(int zipedFileCount, long zipedFileSize)
	{
		progressDialog.setProgress(zipedFileCount);
	}
}
