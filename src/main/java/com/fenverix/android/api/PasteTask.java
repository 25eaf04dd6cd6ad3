/*
 * Background thread that pastes the clipboard into the folder current. A cut renames entries while
 * holding LOCKER and then empties the clipboard. A copy takes a snapshot of the clipboard, sizes
 * the progress bar in bytes and copies recursively. Either way it posts PasteDoneRunnable, or
 * PasteErrorRunnable on an IOException, to the handler.
 */
package com.fenverix.android.api;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fenverix.android.filemanager.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class PasteTask extends Thread
{
	private final Handler handler;

	private final File current;

	private final ProgressDialog progressDialog;

	private final Main main;

	PasteTask(final ProgressDialog progressDialog , final File current , final Handler handler , final Main main)
	{
		this.progressDialog = progressDialog;
		this.current = current;
		this.handler = handler;
		this.main = main;
	}

	@Override
	public void run()
	{
		try
		{
			final ArrayList<String> pastedFileName = new ArrayList<String>();
			if(Utils.isCut)
			{
				progressDialog.setIndeterminate(true);
				//剪切就是移动文件夹或者文件
				synchronized(Utils.LOCKER)
				{
					// Skips the move when the first entry already sits in current. The clipboard
					// is cleared either way, so a cut can be pasted only once.
					if(Utils.clipboard.size()!=0&&!Utils.clipboard.get(0).getParent().equals(current.getAbsolutePath()))
					{
						Utils.pasteForCut(current, Utils.clipboard , pastedFileName);
					}
					Utils.clipboard.clear();
				}
			}
			else
			{
				//复制则开辟缓冲区
				File[] temp = new File[Utils.clipboard.size()];
				// Takes a snapshot under the lock, then copies without it, so cut and copy on the
				// UI thread aren't blocked for the whole copy.
				synchronized(Utils.LOCKER)
				{
					int i = 0;
					for (File e : Utils.clipboard)
					{
						temp[i++] = e;
					}
				}
				progressDialog.setMax((int)Utils.fetchMaxSize(temp));
				Utils.pasteForCopy(current, temp , progressDialog , pastedFileName);
			}
			handler.post(new PasteDoneRunnable(main, pastedFileName, progressDialog));
		}
		catch(IOException e)
		{
			handler.post(new PasteErrorRunnable(main, progressDialog));
		}
	}
}
