/*
 * Shows a properties screen for the paths passed in the "file_paths" string-array extra: name,
 * type, parent path and size, plus file and folder counts for a folder or a multiple selection.
 * onCreate turns the paths into File objects and starts a worker thread. The worker fills the
 * shared Bean, posts a first UI update through the Handler, then walks the selection recursively,
 * adding sizes and counts into the fields and posting another update after each entry. The
 * volatile stop flag, set on close or destroy, ends the walk and suppresses later UI updates.
 */
package com.fenverix.android.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenverix.android.api.Utils;

import java.io.File;
import java.util.HashSet;

public class Properties extends Activity {
    private TextView nameView1;
    private TextView valuesView1;
    private TextView nameView2;
    private TextView valuesView2;
    private TextView nameView3;
    private TextView valuesView3;
    private TextView nameView4;
    private TextView valuesView4;
    /**
     * Created when the activity is constructed, on the UI thread, so runnables the worker posts
     * here run updateToUI on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Running totals that fetch accumulates on the worker thread; onCreate resets them to zero
     * before the walk starts.
     */
    private long multiFilesSize = 0;
    private long folderCount = 0;
    private long fileCount = 0;
    /**
     * Set by the close button and when the screen is destroyed; the worker thread and its posted
     * UI updates check it so the walk stops and no view is touched after finish.
     */
    private volatile boolean stoped = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.properties);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes; the return keeps the rest
        // of setup from running after finish.
        if(bundle == null) {
            finish();
            return;
        }
        init();
        multiFilesSize = 0;
        folderCount = 0;
        fileCount = 0;
        stoped = false;
        bean = new Bean();
        // The array must hold at least one path, since doTask reads files[0].
        final String[] file_paths = bundle.getStringArray("file_paths");
        File[] files = new File[file_paths.length];
        int i = 0;
        for(String path : file_paths) {
            files[i++] = new File(path);
        }
        loading(files);
    }
    
    /**
     * Values shared between the worker and the UI thread. name, type, path and size fill the rows,
     * including holds the "N Files M Folders " text, and the two flags choose the row layout in
     * updateToUI.
     */
    private class Bean {
        String name;
        String type;
        String path;
        String size;
        boolean isMultiFiles;
        boolean isSingleFolder;
        String including;
    }
    private Bean bean;
    
    /**
     * Sets the flag before finishing so a walk still in progress stops at its next check.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stoped = true;
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoped = true;
    }

    private void init() {
        nameView1 = (TextView) findViewById(R.id.props1_name);
        valuesView1 = (TextView) findViewById(R.id.props1_value);
        nameView2 = (TextView) findViewById(R.id.props2_name);
        valuesView2 = (TextView) findViewById(R.id.props2_value);
        nameView3 = (TextView) findViewById(R.id.props3_name);
        valuesView3 = (TextView) findViewById(R.id.props3_value);
        nameView4 = (TextView) findViewById(R.id.props4_name);
        valuesView4 = (TextView) findViewById(R.id.props4_value);
        findViewById(R.id.close).setOnClickListener(onClickListener);
    }
    
    /**
     * The recursive walk of large folders can take long, so it runs off the UI thread.
     */
    private void loading(final File[] files) {
        new Thread() {
            @Override
            public void run() {
                doTask(files);
            }
        }.start();
    }
    
    /**
     * Fills the bean from files[0] first: with several files the name is "(Multi File)" and the
     * path is the first file's parent. The first size shown is only files[0].length(), replaced
     * once fetch posts totals; for a single plain file no walk follows, so its own length stays.
     */
    private void doTask(File[] files) {
        File file = files[0];
        bean.isMultiFiles = files.length != 1;
        if (bean.isMultiFiles) {
            bean.name = "(Multi File)";
            // Counts are still zero here, so this reads "0 Files 0 Folders " until fetch updates
            // it.
            bean.including = formatName(fileCount, folderCount);
            bean.isSingleFolder = false;
        } else {
            bean.name = file.getName();
            bean.isSingleFolder = file.isDirectory();
            if (bean.isSingleFolder) {
                bean.including = formatName(fileCount, folderCount);
            } else {
                bean.including = "";
            }
        }
        bean.type = getType(files);
        bean.path = file.getParent();
        bean.size = formatSize(file.length());
        handler.post(new Runnable() {
            public void run() {
                updateToUI();
            }
        });
        if (bean.isMultiFiles) {
            fetch(files);
        } else if (bean.isSingleFolder) {
            // A single folder's children are walked, not the folder itself, so it is not counted
            // among its own folders; a null listFiles result is handled by fetch returning at
            // once.
            fetch(file.listFiles());
        }
    }
    
    /**
     * Depth-first walk: files add their length and bump fileCount, folders recurse and then bump
     * folderCount. After every entry the bean text is refreshed and an update posted, so totals
     * grow on screen. Example: a 2048-byte file plus a folder holding one 1024-byte file ends at
     * "2 Files 1 Folders " and "3.0 KB".
     */
    private void fetch(File[] files) {
        if (stoped || files == null) {
            return;
        }
        for (File file : files) {
            if (stoped) {
                return;
            }
            if (file.isDirectory()) {
                fetch(file.listFiles());
                // Counted after its children are walked.
                folderCount++;
            } else {
                multiFilesSize += file.length();
                fileCount++;
            }
            bean.including = formatName(fileCount, folderCount);
            bean.size = formatSize(multiFilesSize);
            // The runnable checks the flag again because it runs later on the UI thread, possibly
            // after the screen has finished.
            handler.post(new Runnable() {
                public void run() {
                    if (!stoped) {
                        updateToUI();
                    }
                }
            });
        }
    }
    
    /**
     * For several entries, each is classed as "folder" or by Utils.getExtension, and the loop
     * stops at the first class unlike those before it. If all share one class the label is built
     * from files[0]; two folders give "All are Folders", a folder plus a file gives the mixed
     * label.
     */
    private String getType(File[] files) {
        StringBuilder buf = new StringBuilder();
        if (files.length != 1) {
            HashSet<String> set = new HashSet<String>();
            boolean isMultiFile = false;
            for (File file : files) {
                String ext;
                if (file.isDirectory()) {
                    ext = "folder";
                } else {
                    ext = Utils.getExtension(file.getName());
                }
                // The size check lets the first entry through, since there is nothing yet to
                // compare it with.
                if (set.size() != 0 && !set.contains(ext)) {
                    isMultiFile = true;
                    break;
                }
                set.add(ext);
            }
            if (isMultiFile) {
                buf.append("Mulli File Type");
            } else if (files[0].isDirectory()) {
                buf.append("All are Folders");
            } else {
                buf.append("All are ").append(Utils.getExtension(files[0].getName())).append(" Files");
            }
        } else {
            File file = files[0];
            if (file.isDirectory()) {
                buf.append("Folder");
            } else {
                buf.append(Utils.getExtension(file.getName())).append(" File");
            }
        }
        return buf.toString();
    }

    /**
     * Thresholds are inclusive, so 1024 shows as "1024 bytes" while 1536 shows as "1.5 KB".
     */
    private static final String formatSize(long length) {
        StringBuilder buf = new StringBuilder();
        if (length <= 1024) {
            buf.append(length).append(" bytes");
        } else if (length <= 1024*1024) {
            buf.append(formatFloat((float)length / 1024)).append(" KB");
        } else if (length <= 1024*1024*1024) {
            buf.append(formatFloat((float)length / 1024 / 1024)).append(" MB");
        } else {
            buf.append(formatFloat((float)length / 1024 / 1024 / 1024)).append(" GB");
        }
        return buf.toString();
    }

    /**
     * Rounds a nonnegative value to two decimals by adding one half and truncating: 1.23456
     * becomes 123.956, then 123, then 1.23.
     */
    private static final float formatFloat(float f){
        return ((int)(f*100+.5f))/100.0f;
    }
    
    private String formatName(long fileCount,long folderCount) {
        StringBuilder buf = new StringBuilder();
        buf.append(fileCount).append(" Files ")
           .append(folderCount).append(" Folders ");
        return buf.toString();
    } 
    
    /**
     * A multiple selection shows its counts in the first row in place of a name; a single folder
     * adds a fifth entry; a single file keeps the default four.
     */
    private void updateToUI() {
        String[] names = new String[] {"Name: ", "Type: ", "Path: ", "Size: "};
        String[] values = new String[] {bean.name, bean.type, bean.path, bean.size};
        if (bean.isMultiFiles) {
            names = new String[] {"Name: ", "Type: ", "Path: ", "Size: "};
            values = new String[] {bean.including, bean.type, bean.path, bean.size};
        } else if (bean.isSingleFolder) {
            names = new String[] {"Name: ", "Type: ", "Path: ", "Size: ", "Including: "};
            values = new String[] {bean.name, bean.type, bean.path, bean.size, bean.including};
        }
        nameView1.setText(names[0]);
        nameView2.setText(names[1]);
        nameView3.setText(names[2]);
        nameView4.setText(names[3]);
        valuesView1.setText(values[0]);
        valuesView2.setText(values[1]);
        valuesView3.setText(values[2]);
        valuesView4.setText(values[3]);
        // The screen has four rows, so a single folder's fifth entry, what it includes, goes under
        // its size.
        if (values.length > 4) {
            valuesView4.append("\n" + names[4] + values[4]);
        }
    }
}
