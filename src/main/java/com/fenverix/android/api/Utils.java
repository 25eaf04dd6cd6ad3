/*
 * Static helpers behind the file manager's actions: clipboard cut, copy and paste, delete, zip and
 * unzip, rename, new folder, sorting, bookmarks kept in the default shared preferences, and
 * opening files by extension. Long jobs follow one pattern. A UI method resets a cancel flag or
 * makes a Ziper, shows a ProgressDialog whose cancel sets that flag, and starts a worker thread.
 * The worker calls the package methods here, which poll pasteCanceled or deleteCanceled between
 * steps, then posts a done or error Runnable to the handler. The clipboard list is shared with
 * PasteTask and guarded by LOCKER.
 */
package com.fenverix.android.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenverix.android.filemanager.Main;
import com.fenverix.android.filemanager.Properties;
import com.fenverix.android.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public class Utils
{
	/**
	 * Accepted values of sort's by argument, each choosing an ascending or descending comparator.
	 */
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_TYPE = 2;
	public static final int SORT_BY_MODIFIED_TIME = 3;
	public static final int SORT_BY_SIZE = 4;
	
	
	/**
	 * Files from the last cut or copy. Those methods replace the list whole, with LOCKER held, and
	 * PasteTask reads it.
	 */
	static ArrayList<File> clipboard = new ArrayList<File>();
	/**
	 * Monitor for clipboard changes. PasteTask also holds it across a whole cut paste.
	 */
	static Object LOCKER = new Object();
	/**
	 * Set by cut and cleared by copy. PasteTask reads it to choose between renaming and copying.
	 */
	static boolean isCut = false;
	/**
	 * Written by the paste dialog's cancel listener on the UI thread and polled by the copy loops
	 * on the worker thread; volatile makes the write visible there.
	 */
	static volatile boolean pasteCanceled = false;
	/**
	 * The same arrangement for delete: set on cancel and polled by doDeleteTask.
	 */
	static volatile boolean deleteCanceled = false;
	
	public static final void clear()
	{
		synchronized(LOCKER)
		{
			clipboard.clear();
		}
	}
	
	
	/**
	 * Drops entries whose files no longer exist before answering, so a clipboard holding only
	 * deleted or moved files counts as empty. Stale entries are gathered first and removed after
	 * the loop, because removing from the list while iterating it would throw
	 * ConcurrentModificationException.
	 */
	public static final boolean isClipBoardEmpty()
	{
		synchronized(LOCKER)
		{
			ArrayList<File> temp = new ArrayList<File>();
			for (File e : clipboard)
			{
				if(!e.exists())
				{
					temp.add(e);
				}
			}
			clipboard.removeAll(temp);
		}
		return clipboard.isEmpty();
	}
	
	/**
	 * Starts a PasteTask only when there is work. A destination at or inside a source gets an
	 * alert, and a cut whose first entry already sits in current does nothing; PasteTask repeats
	 * that second check. Otherwise pasteCanceled is reset, so a cancel from an earlier paste can't
	 * end this one.
	 */
	public static final void paste(final Main main , final File current , final Handler handler)
	{
		if(isSubFolder(current, clipboard))
		{
			AlertUtils.alert(main ,"The destination folder is a subfolder of the source folder");
		}
		else if(isCut&&clipboard.size()!=0&&clipboard.get(0).getParent().equals(current.getAbsolutePath()))
		{
			// Cutting into the same folder: nothing to move
		}
		else
		{
			
			pasteCanceled = false;
			final ProgressDialog progressDialog = new ProgressDialog(main);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Please wait, working ^^");
			progressDialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pasteCanceled = true;
				}
			});
			// Shown before the thread starts, because the worker sets the maximum and progress on
			// this dialog.
			progressDialog.show();
			new PasteTask(progressDialog, current, handler, main).start();
		}
	}
	
	/**
	 * True when dest is a clipboard entry itself or lies beneath one. Every entry is checked, since
	 * a folder pasted into itself is copied into its own copy again and again.
	 */
	private static boolean isSubFolder(File dest, ArrayList<File> clipboard)
	{
		String destPath = dest.getAbsolutePath();
		int destL = destPath.length();
		for (File e : clipboard)
		{
			String srcPath = e.getAbsolutePath();
			int srcL = srcPath.length();
			// A dest shorter than the source can't be under it. For source /sd/a: dest /sd/a
			// matches by equality, /sd/a/b passes the prefix test with a separator at index 5, and
			// /sd/ab fails that separator test, so it is allowed.
			if(destL<srcL)
			{
				continue;
			}
			else if(destL==srcL)
			{
				if(destPath.equals(srcPath))
				{
					return true;
				}
			}
			else if(destPath.startsWith(srcPath)&&destPath.charAt(srcL)==File.separatorChar)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies each entry into current under a free name, recursing into folders. Only top-level
	 * destination paths go into pastedFileName, since the recursive call passes null. copyFile
	 * advances the bar by bytes. Cancel is polled before each entry and after each file, and a
	 * file cut short by a cancel is deleted. A null listing from listFiles is skipped.
	 */
	final static void pasteForCopy(File current, File[] pastedable , ProgressDialog progressDialog , ArrayList<String> pastedFileName) throws IOException
	{
		if(!pasteCanceled&&pastedable!=null)
		{
			for (File e : pastedable)
			{
				// A cancel stops before the next entry, so nothing more is made or recorded.
				if(pasteCanceled)
				{
					break;
				}
				File dest = getDestFile(current, e.getName());
				if(pastedFileName!=null)
				{
					pastedFileName.add(dest.getAbsolutePath());
				}
				
				if(e.isFile())
				{
					copyFile(e, dest, progressDialog);
					if(pasteCanceled)
					{	
						//没有复制完，需要把它删除
						dest.delete();
					}
				}
				else if(e.isDirectory())
				{
					// The folder is made first so the recursive call can place its children under
					// dest.
					dest.mkdirs();
					pasteForCopy(dest , e.listFiles() , progressDialog , null);
				}
			}
		}
	}
	
	/**
	 * Moves entries by renaming each one into current under a free name. PasteTask calls this
	 * while holding LOCKER. A rename that fails, as across mounts, stops the paste with an
	 * IOException.
	 */
	final static void pasteForCut(File current , ArrayList<File> pastedable , ArrayList<String> pastedFileName) throws IOException
	{
		if(pastedable != null)
		{
			for (File e : pastedable)
			{
				// Each entry gets a free name in current, numbered the same way as in
				// pasteForCopy.
				File dest = getDestFile(current , e.getName());
				pastedFileName.add(dest.getAbsolutePath());
				if(!e.renameTo(dest))
				{
					throw new IOException("Failed to move '" + e + "' to '" + dest + "'");
				}
			}
		}
	}
	
	/**
	 * Opens the Properties activity with the selection's absolute paths, in selection order, as a
	 * string array under file_paths.
	 */
	public final static void properties(Context ctx , ArrayList<File> selected)
	{
		String[] paths = new String[selected.size()];
		int i = 0;
		for (File e  : selected)
		{
			paths[i++] = e.getAbsolutePath();
		}
		
		Intent intent = new Intent(ctx , Properties.class);
		intent.putExtra("file_paths", paths);
		ctx.startActivity(intent);
	}
	
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast for a home-screen shortcut named after me,
	 * with the folder icon. The shortcut reopens Main with current_path set to me's absolute path.
	 */
	public final static void addToHome(Context ctx , File me)
	{
		Intent shortcutIntent = new Intent();
		shortcutIntent.setComponent(new ComponentName(ctx, Main.class));
		shortcutIntent.putExtra("current_path", me.getAbsolutePath());
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, me.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ctx, R.drawable.folder));
		
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * Shows a cancelable dialog and starts a ZipTask. Canceling calls ziper.cancel, and the same
	 * Ziper goes to ZipDoneRunnable, which asks whether it was canceled. An empty selection makes
	 * generateZipName throw inside ZipTask, which then posts ZipErrorRunnable.
	 */
	public final static void zip(final Main main , final ArrayList<File> selected , final Handler handler)
	{	
		final Ziper ziper = new Ziper();
		
		final ProgressDialog progressDialog = new ProgressDialog(main);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Please wait, working ^^");
		progressDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				ziper.cancel();
			}
		});
		progressDialog.show();
		
		new ZipTask(progressDialog, selected, ziper, handler, main).start();
		
	}
	
	/**
	 * Works like zip but starts UnzipTask, and returns without a dialog on a null or empty
	 * selection, since UnzipTask reads the first entry.
	 */
	public final static void unzip(final Main main , final ArrayList<File> selected , final Handler handler)
	{	
		if(selected == null || selected.size() < 1)
		{
			return;
		}
		
		final Ziper ziper = new Ziper();
		
		final ProgressDialog progressDialog = new ProgressDialog(main);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Please wait, working ^^");
		progressDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				ziper.cancel();
			}
		});
		progressDialog.show();
		
		new UnzipTask(selected, progressDialog, ziper, handler, main).start();
		
	}
	
	/**
	 * Returns current/name, or, when that exists, the first free base(i).ext for i counting up
	 * from 1. For example, with a.txt and a(1).txt present, a.txt gives a(2).txt, and a folder
	 * docs gives docs(1). The extension part is left off only when it is empty.
	 */
	private static File getDestFile(File current, String name)
	{
		String baseName = getBaseName(name);
		String extName = getExtension(name);
		StringBuilder buf = new StringBuilder();
		buf.append(current.getAbsolutePath())
		   .append(File.separatorChar)
		   .append(name);
		String path = buf.toString();
		File dest = new File(path);
		int i = 1;
		while(dest.exists())
		{
			buf.setLength(0);
			buf.append(current.getAbsolutePath())
			   .append(File.separatorChar)
			   .append(baseName)
			   .append("(")
			   .append(i)
			   .append(")");
			if(extName != null && !extName.equals(""))
			{
				buf.append(".")
				   .append(extName);
			}
			path = buf.toString();
			dest = new File(path);
			i++;
		}
		return dest;
	}
	
	
	/**
	 * Uses the same numbering as getDestFile but on a full path. The path comes back unchanged
	 * when nothing is there; otherwise the result is the absolute path of the first free
	 * parent/base(i).ext, so /sd/a.zip becomes /sd/a(1).zip.
	 */
	private final static String generateFileNameDoseNotExist(String path)
	{
		File dest = new File(path);
		if(dest.exists())
		{
			String parent = dest.getParent();
			String name = dest.getName();
			String base = getBaseName(name);
			String ext  = getExtension(name);
			
			StringBuilder buf = new StringBuilder();
			int i = 1;
			while(dest.exists())
			{
				buf.setLength(0);
				buf.append(parent)
				   .append(File.separatorChar)
				   .append(base)
				   .append("(")
				   .append(i)
				   .append(")");
				if(ext != null && !ext.equals(""))
				{
					buf.append(".")
					   .append(ext);
				}
				path = buf.toString();
				dest = new File(path);
				i++;
			}
			path = dest.getAbsolutePath();
		}
		return path;
	}
	
	/**
	 * Folder beside the archive, named after its base name: /sd/x.zip gives /sd/x, or /sd/x(1)
	 * when /sd/x exists.
	 */
	final static String generateUnzipDirPath(File file)
	{
		String dir = file.getParent()+File.separator+getBaseName(file.getName());
		return generateFileNameDoseNotExist(dir);
	}
	
	/**
	 * The name comes from the first selected entry only, so selected must be non-empty. Selecting
	 * /sd/pics and /sd/a.txt gives /sd/pics.zip, then /sd/pics(1).zip when that is taken.
	 */
	final static String generateZipName(ArrayList<File> selected)
	{
		File file = selected.get(0);
		String dir = file.getParent()+File.separator+getBaseName(file.getName())+".zip";
		return generateFileNameDoseNotExist(dir);
	}
	
	
	/**
	 * Asks for confirmation, with a plural title for more than one item. Only OK starts delete;
	 * Cancel just closes the dialog.
	 */
	public static final void showCheckDeleteDialog(final Main main , final ArrayList<File> selected , final Handler handler)
	{
		String title = "Are you sure you want to delete it?";
		if(selected.size() > 1)
		{
			title = "Are you sure you want to delete these items?";
		}
		
		new AlertDialog
			.Builder(main)
			.setTitle(title)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					delete(main , selected , handler);
				}
			})
			.setNegativeButton("Cancel", null)
			.create()
			.show();
	}
	
	/**
	 * Resets deleteCanceled before the dialog appears, so a cancel from an earlier delete doesn't
	 * stop this one. The dialog's cancel sets it again, and DeleteTask polls it through
	 * doDeleteTask.
	 */
	private static final void delete(final Main main , final ArrayList<File> selected , final Handler handler)
	{
		deleteCanceled = false;
	
		final ProgressDialog progressDialog = new ProgressDialog(main);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Please wait, working ^^");
		progressDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				deleteCanceled = true;
			}
		});
		progressDialog.show();
		
		//开始
		new DeleteTask(selected, progressDialog, handler, main).start();
	}
	
	private final static long fetchMaxSize(ArrayList<File> files)
	{
		File[] wrap = files.toArray(new File[0]);
		return fetchMaxSize(wrap);
	}
	
	/**
	 * List form used by ZipTask for its progress maximum.
	 */
	final static int fetchMaxCount(ArrayList<File> files)
	{
		File[] wrap = files.toArray(new File[0]);
		return fetchMaxCount(wrap);
	}
	
	/**
	 * Total bytes of all files under the given entries, recursing into folders. This is the paste
	 * progress maximum, which copyLarge advances by bytes. A folder that can't be listed (null)
	 * adds nothing.
	 */
	final static long fetchMaxSize(File[] files)
	{
		long ret = 0;
		if(files == null)
		{
			return ret;
		}
		for (File e : files)
		{
			if(e.isFile())
			{
				// Example: a folder holding files of 100 and 50 bytes, plus a 10-byte file beside
				// it, gives 160.
				ret += e.length();
			}
			else if(e.isDirectory())
			{
				ret += fetchMaxSize(e.listFiles());
			}
		}
		return ret;
	}
	
	/**
	 * Counts every entry, folders included, plus everything beneath them. This matches
	 * doDeleteTask, which advances one step per entry it tries to delete. A folder that can't be
	 * listed (null) adds nothing.
	 */
	final static int fetchMaxCount(File[] files)
	{
		int ret = 0;
		if(files == null)
		{
			return ret;
		}
		for (File e : files)
		{
			// Example: a folder holding two files counts 3: the folder and both files.
			ret++;
			if(e.isDirectory())
			{
				ret += fetchMaxCount(e.listFiles());
			}
		}
		return ret;
	}
	
	/**
	 * Deletes depth-first, so a folder's contents go before the folder itself. Returns false if a
	 * delete at this level fails. A cancel returns true, and DeleteDoneRunnable checks
	 * deleteCanceled first. A folder that can't be listed (null) can't be emptied, so its own
	 * delete then fails.
	 */
	final static boolean doDeleteTask(File[] files , ProgressDialog progressDialog)
	{
		boolean ret = true;
		if(deleteCanceled)
		{
			return true;
		}
		if(files == null)
		{
			return false;
		}
		for (File e : files)
		{
			if(deleteCanceled)
			{
				return true;
			}
			
			if(e.isDirectory())
			{
				// Empties the folder first so its own delete below can succeed. A nested failure
				// leaves it non-empty, so that delete fails and ret turns false.
				doDeleteTask(e.listFiles() , progressDialog);
			}
			if(!e.delete())
			{
				ret = false;
			}
			// One step per entry whether its delete worked or not, so a full run brings the bar to
			// fetchMaxCount's total.
			progressDialog.setProgress(progressDialog.getProgress() + 1);
		}
		return ret;
	}
	
	
	/**
	 * Replaces the clipboard with the selection under LOCKER and marks it as a cut, so the next
	 * paste moves the files and then empties the clipboard.
	 */
	public final static void cut(Context ctx ,  ArrayList<File> selected)
	{
		synchronized(LOCKER)
		{
			clipboard.clear();
			clipboard.addAll(selected);
		}
		isCut = true;
		AlertUtils.alertSuccessed(ctx);
	}
	
	/**
	 * Works like cut but clears isCut, so paste copies and the clipboard stays for further pastes.
	 */
	public final static void copy(Context ctx , ArrayList<File> selected)
	{
		synchronized(LOCKER)
		{
			clipboard.clear();
			clipboard.addAll(selected);
		}
		isCut = false;
		AlertUtils.alertSuccessed(ctx);
	}
	
	public final static void share(Context ctx , File selected)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String type = "application/*";
		sendIntent.putExtra( Intent.EXTRA_STREAM,
			Uri.parse( "file://" + selected.getAbsolutePath() ) );
		sendIntent.setType( type );
		ctx.startActivity( Intent.createChooser( sendIntent, "Share by" ) );
	}
	
	/**
	 * Shows the rename panel filled with the current name, and on OK uses the trimmed text. A
	 * blank name reports failure, an unchanged name does nothing, and a taken name gets an alert
	 * instead. A successful rename refreshes with the new path, and any exception shows the error
	 * alert.
	 */
	public final static void rename(final Main main , final File selected)
	{
		View view = LayoutInflater.from(main).inflate(R.layout.rename_panel, null);
		final EditText editor = (EditText) view.findViewById(R.id.newfilename);
		editor.setText(selected.getName());
		new AlertDialog
			.Builder(main)
			.setView(view)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try
					{
						String newName = editor.getText().toString();
						if(newName != null && !newName.trim().equals(""))
						{
							newName = newName.trim();
							if(!newName.equals(selected.getName()))
							{
								File newFile = new File(selected.getParent() + File.separatorChar + newName);
								if(newFile.exists())
								{
									AlertUtils.alert(main , "There is already a file with the same name in this location:( ");
								}
								else
								{
									boolean successed = selected.renameTo(newFile);
									if(successed)
									{
										ArrayList<String> renamedFile = new ArrayList<String>();
										renamedFile.add(newFile.getAbsolutePath());
										main.refresh(renamedFile);
										AlertUtils.alertSuccessed(main);
									}
									else
									{
										AlertUtils.alertFailed(main);
									}
								}
							}
						}
						else
						{
							AlertUtils.alertFailed(main);
						}
					}
					catch(Exception e)
					{
						AlertUtils.alertError(main);
					}
				}
			})
			.setNegativeButton("Cancel", null)
			.create()
			.show();
	}
	
	/**
	 * Reuses the rename panel with its label changed. The trimmed name becomes a single folder in
	 * current through mkdir. Blank or taken names are refused as in rename, and a successful
	 * create refreshes with the new path.
	 */
	public final static void newFolder(final Main main , final File current)
	{
		View view = LayoutInflater.from(main).inflate(R.layout.rename_panel, null);
		((TextView)view.findViewById(R.id.text)).setText("Folder Name");
		final EditText editor = (EditText) view.findViewById(R.id.newfilename);
		new AlertDialog
			.Builder(main)
			.setView(view)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try
					{
						String newName = editor.getText().toString();
						if(newName != null && !newName.trim().equals(""))
						{
							File newFile = new File(current, newName.trim());
							if(newFile.exists())
							{
								AlertUtils.alert(main , "There is already a file with the same name in this location:( ");
							}
							else
							{
								boolean successed = newFile.mkdir();
								if(successed)
								{
									ArrayList<String> renamedFile = new ArrayList<String>();
									renamedFile.add(newFile.getAbsolutePath());
									main.refresh(renamedFile);
									AlertUtils.alertSuccessed(main);
								}
								else
								{
									AlertUtils.alertFailed(main);
								}
							}
						}
						else
						{
							AlertUtils.alertFailed(main);
						}
					}
					catch(Exception e)
					{
						AlertUtils.alertError(main);
					}
				}
			})
			.setNegativeButton("Cancel", null)
			.create()
			.show();
	}
	
	/**
	 * Sorts files in place: folders first, then all other entries, each group ordered by the
	 * chosen comparator, and the array is overwritten in that order. Example: with folders A and
	 * Z, [b.txt, A, a.txt, Z] by name ascending gives [A, Z, a.txt, b.txt]. Folders still lead
	 * when descending.
	 */
	public final static void sort(Context ctx , File[] files , int by , boolean isAsc)
	{
		ArrayList<File> dirsHolder = new ArrayList<File>();
		ArrayList<File> filesHolder = new ArrayList<File>();
		for (File file : files)
		{
			if(file.isDirectory())
			{
				dirsHolder.add(file);
			}
			else
			{
				filesHolder.add(file);
			}
		}
		
		Comparator<File> comparator = null;
		
		if(by == SORT_BY_NAME )
		{
			if(isAsc)
				comparator = byNameAsc;
			else
				comparator = byNameDesc;
		}
		else if(by == SORT_BY_TYPE)
		{
			if(isAsc)
				comparator = byTypeAsc;
			else
				comparator = byTypeDesc;
		}
		else if(by == SORT_BY_MODIFIED_TIME)
		{
			if(isAsc)
				comparator = byModifiedTimeAsc;
			else
				comparator = byModifiedTimeDesc;
		}
		else if(by == SORT_BY_SIZE)
		{
			if(isAsc)
				comparator = bySizeAsc;
			else
				comparator = bySizeDesc;
		}
		
		SortUtils.sort(dirsHolder, comparator);
		SortUtils.sort(filesHolder , comparator);
		
		// i carries over into the second loop, so files land right after folders. The total equals
		// files.length because every entry went into exactly one holder.
		int i = 0;
		int length = dirsHolder.size();
		for (Iterator<File> it = dirsHolder.iterator(); i!=length; i++)
		{
			files[i] = it.next();
		}
		
		length += filesHolder.size();
		for (Iterator<File> it = filesHolder.iterator(); i!=length; i++)
		{
			files[i] = it.next();
		}
	}
	
	/**
	 * The descending comparators negate or swap their ascending twins. Name compares ignore case.
	 */
	private final static Comparator<File> byNameDesc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f1.getName().compareToIgnoreCase(f2.getName())*( -1 );
		}
	};
	
	/**
	 * Compares extensions, which getExtension returns empty when missing, so entries without one
	 * sort first when ascending.
	 */
	private final static Comparator<File> byTypeDesc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return getExtension(f1.getName()).compareToIgnoreCase(getExtension(f2.getName()))*( -1 );
		}
	};
	
	/**
	 * Compares the longs with > and < rather than subtracting, so a gap beyond int range can't
	 * flip the sign.
	 */
	private final static Comparator<File> bySizeDesc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f2.length() > f1.length() ? 1 : (f2.length() < f1.length() ? -1 : 0);
		}
	};

	private final static Comparator<File> byModifiedTimeDesc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f2.lastModified() > f1.lastModified() ? 1 : (f2.lastModified() < f1.lastModified() ? -1 : 0);
		}
	};

	private final static Comparator<File> byNameAsc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};
	
	private final static Comparator<File> byTypeAsc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return getExtension(f1.getName()).compareToIgnoreCase(getExtension(f2.getName()));
		}
	};
	
	private final static Comparator<File> bySizeAsc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f1.length() > f2.length() ? 1 : (f1.length() < f2.length() ? -1 : 0);
		}
	};

	private final static Comparator<File> byModifiedTimeAsc = new Comparator<File>()
	{
		@Override
		public int compare(File f1, File f2)
		{
			return f1.lastModified() > f2.lastModified() ? 1 : (f1.lastModified() < f2.lastModified() ? -1 : 0);
		}
	};
	

	
	/**
	 * Extension lists for getMIMEType, matched ignoring case by typeof. An extension found in none
	 * of them makes openFile fall back to openAs.
	 */
	private final static String[] MIME_TYPE_VIDEO = 
	{
		"mp4","avi","wmv","mpeg","rm","rmvb","3gp"
	};
	private final static String[] MIME_TYPE_AUDIO = 
	{
		"mp3","wav","mid","wma"
	};
	private final static String[] MIME_TYPE_IMG = 
	{
		"jpg","jpeg","png","gif","bmp","ico"
	};
	private final static String[] MIME_TYPE_TEXT_PLAIN = 
	{
		"txt","ini","sms"
	};
	private final static String[] MIME_TYPE_TEXT_HTML = 
	{
		"html","htm"
	};
	private final static String[] MIME_TYPE_TEXT_XML = 
	{
		"xml"
	};
	private final static String[] MIME_TYPE_PDF = 
	{
		"pdf"
	};
	private final static String[] MIME_TYPE_ZIP = 
	{
		"zip","jar"
	};
	private final static String[] MIME_TYPE_RAR = 
	{
		"rar"
	};
	private final static String[] MIME_TYPE_MSWORD = 
	{
		"doc","docx"
	};
	private final static String[] MIME_TYPE_APK = 
	{
		"apk"
	};
	
	/**
	 * Public extension groups kept apart from the MIME lists. The text group here also holds html,
	 * xml and Word extensions.
	 */
	public final static String[] ICON_TYPE_TEXT = 
	{	
		"txt","ini","html","htm","xml","sms","doc","docx"
	};
	public final static String[] ICON_TYPE_PDF = 
	{
		"pdf"
	};
	public final static String[] ICON_TYPE_IMG = 
	{
		"jpg","jpeg","gif","png","bmp","ico"
	};
	public final static String[] ICON_TYPE_PACK = 
	{
		"zip","rar","jar"
	};
	public final static String[] ICON_TYPE_VIDEO = 
	{
		"mp4","avi","wmv","mpeg","rmvb","3gp","rm"
	};
	public final static String[] ICON_TYPE_AUDIO = 
	{
		"mp3","wav","mid","wma"
	};
	
	
	/**
	 * Returns the text after the last dot, or empty when there is no dot or the dot ends the name.
	 * Examples: a.tar.gz gives gz, .bashrc gives bashrc, note. gives empty. It never returns null,
	 * which the type comparators and typeof rely on.
	 */
	public final static String getExtension(String filename)
	{
		if ((filename != null) && (filename.length() > 0))
		{
			int i = filename.lastIndexOf('.');
			
			if ((i >-1) && (i < (filename.length() - 1)))
			{
				return filename.substring(i+1);
			}
		}
		return "";
	}
	
	/**
	 * Pairs with getExtension: a.tar.gz gives a.tar and notes gives notes. Both .bashrc and note.
	 * give empty, since their last dot starts or ends the name, so getDestFile would number them
	 * as (1).bashrc and (1).
	 */
	private final static String getBaseName(String name)
	{
		if ((name != null) && (name.length() > 0))
		{
			int i = name.lastIndexOf('.');
			
			if ((i >-1) && (i < (name.length() - 1)))
			{
				return name.substring(0 , i);
			}
			else if(i == -1)
			{
				return name;
			}
		}
		return "";
	}
	
	/**
	 * Copies the bytes, then carries over the modified time. Any failure to open the destination
	 * or during the copy is rethrown as an IOException, and the streams are closed either way.
	 */
	public static void copyFile(File srcFile, File destFile , ProgressDialog progressDialog) throws IOException
	{	
	    // A folder at destFile is refused up front; an existing file there is overwritten.
	    if (destFile.exists() && destFile.isDirectory())
	    {
	        throw new IOException("Destination '" + destFile + "' exists but is a directory");
	    }
    	FileInputStream input = new FileInputStream(srcFile);
        FileOutputStream output = null;
        try 
        {
            output = new FileOutputStream(destFile);
            copy(input, output , progressDialog);
        } 
        catch (Exception e) 
        {
        	throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        finally 
        {
            closeQuietly(output);
            closeQuietly(input);
        }
	    
	    // Also runs when a cancel cut the copy short; pasteForCopy then deletes the partial file.
	    destFile.setLastModified(srcFile.lastModified());
	}
	
	/**
	 * Returns the byte count, or -1 when it exceeds Integer.MAX_VALUE (2147483647).
	 */
	public static int copy(InputStream input, OutputStream output , ProgressDialog progressDialog) throws IOException
	{
	    long count = copyLarge(input, output , progressDialog);
	    if (count > Integer.MAX_VALUE)
	    {
	        return -1;
	    }
	    return (int) count;
	}
	
	/**
	 * Copies in 4 KB chunks and advances the dialog by each chunk's bytes, adding to what earlier
	 * files left, so the bar tracks fetchMaxSize's byte total. pasteCanceled is checked after each
	 * write, so a cancel stops within one chunk, and the count returned is what was written.
	 */
	public static long copyLarge(InputStream input, OutputStream output , ProgressDialog progressDialog) throws IOException
	{
	    byte[] buffer = new byte[1024 * 4];
	    long count = 0;
	    int n = 0;
	    while ( - 1 != (n = input.read(buffer)))
	    {
	        output.write(buffer, 0, n);
	        count += n;
	        progressDialog.setProgress(progressDialog.getProgress() + n);
	        if(pasteCanceled)
	        {
	        	break;
	        }
	    }
	    return count;
	}
	
	/**
	 * Close errors are swallowed so a cleanup in finally can't replace an exception already in
	 * flight.
	 */
	public final static void closeQuietly(InputStream input)
	{
	    try 
	    {
	        if (input != null) 
	        {
	            input.close();
	        }
	    } 
	    catch (IOException ioe)
	    {
	    }
	}
	
	public final static void closeQuietly(OutputStream output)
	{
	    try 
	    {
	        if (output != null) 
	        {
	            output.close();
	        }
	    } 
	    catch (IOException ioe)
	    {
	    }
	}
	
	/**
	 * Reads every key in the default shared preferences as a bookmarked path. Paths that no longer
	 * exist are skipped but not removed, and the rest are sorted by name ignoring case.
	 */
	public final static ArrayList<File> getAllBookMarks(Context ctx)
	{
		ArrayList<File> ret = new ArrayList<File>();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		Set<String> values = sharedPreferences.getAll().keySet();
		for (String path : values)
		{
			File file = new File(path);
			if(file.exists())
			{
				ret.add(file);
			}
		}
		Collections.sort(ret, byNameAsc);
		return ret;
	}
	
	/**
	 * Removes the key equal to the file's absolute path, the form bookmark stores.
	 */
	public static void deleteBookmark(Context ctx , File file)
	{
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(file.getAbsolutePath()).commit();
	}
	
	public final static void bookmark(Context ctx , File me)
	{
		// The absolute path is the key. The value is only a marker, since getAllBookMarks reads
		// keys alone.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(me.getAbsolutePath(), "bookmark").commit();
		AlertUtils.alertSuccessed(ctx);
	}
	
	
	public static void alert(Context ctx , String msg)
	{
		new AlertDialog.Builder(ctx).setMessage(msg).setNegativeButton("OK", null).create().show();
	}
	
	/**
	 * Opens with the type derived from the extension. An unknown extension, or no app for that
	 * type, falls back to the Open As chooser.
	 */
	public static void openFile(Context ctx , File file)
	{
		String type = getMIMEType(file);
		if(type == null)
		{
			openAs(ctx , file);
		}
		else
		{
			try
			{
				openFile(ctx , file, type);
			}
			catch(ActivityNotFoundException e)
			{
				openAs(ctx , file);
			}
		}
	}
	
	/**
	 * Lets the user pick a broad type; the chosen item's index maps to the text, audio, video or
	 * image wildcard type.
	 */
	private final static void openAs(final Context ctx , final File file)
	{
		CharSequence items[] = 
		{
			"Text" , 
			"Audio" , 
			"Video" , 
			"Image"
		};
		new AlertDialog
			.Builder(ctx)
			.setTitle("Open As")
			.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String type = "";
					if(which == 0)
					{
						type = "text/*";
					}
					else if(which == 1)
					{
						type = "audio/*";
					}
					else if(which == 2)
					{
						type = "video/*";
					}
					else if(which == 3)
					{
						type = "image/*";
					}
					openFile(ctx , file , type);
				}
			})
			.create().show();
	}
	
	private static void openFile(Context ctx , File file , String type)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file) , type);
		ctx.startActivity(i);
	}
	
	private static String getMIMEType(File file)
	{
		String ext = getExtension(file.getName());
		String ret = null;
		if(typeof(ext , MIME_TYPE_IMG))
		{
			ret = "image/*";
		}
		else if(typeof(ext , MIME_TYPE_AUDIO))
		{
			ret = "audio/*";
		}
		else if(typeof(ext , MIME_TYPE_VIDEO))
		{
			ret = "video/*";
		}
		else if(typeof(ext , MIME_TYPE_TEXT_PLAIN))
		{
			ret = "text/plain";
		}
		else if(typeof(ext , MIME_TYPE_TEXT_HTML))
		{
			ret = "text/html";
		}
		else if(typeof(ext , MIME_TYPE_TEXT_XML))
		{
			ret = "text/xml";
		}
		else if(typeof(ext , MIME_TYPE_PDF))
		{
			ret = "application/pdf";
		}
		else if(typeof(ext , MIME_TYPE_ZIP))
		{
			ret = "application/zip";
		}
		else if(typeof(ext , MIME_TYPE_RAR))
		{
			ret = "application/rar";
		}
		else if(typeof(ext , MIME_TYPE_MSWORD))
		{
			ret = "application/msword";
		}
		else if(typeof(ext , MIME_TYPE_APK))
		{
			ret = "application/vnd.android.package-archive";
		}
		return ret;
	}
	
	/**
	 * Case-insensitive membership test. ext must be non-null; getExtension never returns null.
	 */
	public final static boolean typeof(String ext , String[] exts)
	{
		boolean ret = false;
		for (String e : exts)
		{
			if(ext.equalsIgnoreCase(e))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * True only in the fully mounted read-write state, so media mounted read-only counts as
	 * absent.
	 */
	public final static boolean isSDCardPresent()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
}
