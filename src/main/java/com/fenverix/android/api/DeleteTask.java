/*
 * Background thread that deletes the selected entries. It sets the dialog maximum to the count of
 * entries and everything under them, deletes depth-first through Utils, then posts
 * DeleteDoneRunnable to the handler with the outcome.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fenverix.android.filemanager.Main;

import java.io.File;
import java.util.ArrayList;

class DeleteTask extends Thread
{
	private final ProgressDialog progressDialog;

	private final ArrayList<File> selected;

	private final Handler handler;

	private final Main main;

	DeleteTask(final ArrayList<File> selected , final ProgressDialog progressDialog , final Handler handler , final Main main)
	{
		this.selected = selected;
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.main = main;
	}

	@Override
	public void run()
	{
		// Copied into an array because the Utils counting and deleting methods take File arrays.
		File[] temp = new File[selected.size()];
		int i = 0;
		for (File e : selected)
		{
			temp[i++] = e;
		}
		progressDialog.setMax(Utils.fetchMaxCount(temp));
		boolean deleteSuccessed = Utils.doDeleteTask(temp, progressDialog);
		handler.post(new DeleteDoneRunnable(main, deleteSuccessed, progressDialog));
	}
}
