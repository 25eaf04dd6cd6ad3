/*
 * Shows total, available and used space, in megabytes, of the storage at Utils.getSDCardPath, with
 * a progress bar animated up to the used share. onCreate reads the StatFs figures synchronously
 * into a Bean and writes the text. A background thread then posts stepwise progress updates
 * through the Handler that init created on the UI thread.
 */
package com.fenverix.android.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenverix.android.api.Utils;

public class SDCardUsage extends Activity {
    private TextView totalView;
    private TextView availableView;
    private TextView usedView;
    private ProgressBar usageBar;
    private Handler handler;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdcard_usage);
        init();
        Bean bean = loadUsage();
        updateToUI(bean);
    }
    
    private class Bean {
        String total;
        String available;
        String used;
        int totalValue;
        int availableValue;
        int usedValue;
    }

    private Bean loadUsage() {
        Bean bean = new Bean();
        // Block counts stay ints for the bar's max and progress, while byte totals are multiplied
        // in long: 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, beyond int range.
        StatFs sfs = new StatFs(Utils.getSDCardPath());          
        bean.totalValue = sfs.getBlockCount();  
        bean.availableValue = sfs.getAvailableBlocks();
        bean.usedValue = bean.totalValue - bean.availableValue;
        int sizePerBlock = sfs.getBlockSize();
        long availableSpare = (long)sizePerBlock*(long)bean.availableValue; 
        long total = sizePerBlock*(long)bean.totalValue;  
        long used = total - availableSpare;
        bean.total = format(total);
        bean.available = format(availableSpare);
        bean.used = format(used);
        return bean;
    }

    
    /**
     * Converts bytes to megabytes rounded to two decimals, e.g. 1,572,864 bytes gives "1.5 MB".
     */
    private static final String format(long value) {
        float megaBytes = value / 1024.0f / 1024.0f;
        megaBytes = ((int)(megaBytes*100+.5f))/100.0f;
        return megaBytes + " MB";
    }

    /**
     * Must run before updateToUI, which uses the handler and these views.
     */
    private void init() {
        handler = new Handler();
        totalView = (TextView) findViewById(R.id.sdcard_total);
        availableView = (TextView) findViewById(R.id.sdcard_available);
        usedView = (TextView) findViewById(R.id.sdcard_used);
        usageBar = (ProgressBar) findViewById(R.id.sdcard_usage_bar);
        findViewById(R.id.close).setOnClickListener(onClickListener);
    }
    
    private void updateToUI(Bean bean) {
        totalView.setText(bean.total);
        availableView.setText(bean.available);
        usedView.setText(bean.used);
        usageBar.setMax(bean.totalValue);
        final int used = bean.usedValue;
        // Each step adds used/20 blocks, or a single block when that is 10 or less, with a 100 ms
        // pause between posts. Example: 1000 used blocks give a step of 50, so 21 posts from 0 to
        // 1000 over about two seconds.
        new Thread(new Runnable() {
            public void run() {
                int progress = 0;
                int step = used / 20;
                if (step <= 10) {
                    step = 1;
                }
                while(progress <= used) {
                    final int temp = progress;
                    progress += step;
                    handler.post(new Runnable() {
                        public void run() {
                            usageBar.setProgress(temp);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // On interrupt the bar is set straight to the used value and progress is
                        // moved to the end so the loop finishes.
                        progress = used;
                        handler.post(new Runnable() {
                            public void run() {
                                usageBar.setProgress(used);
                            }
                        });
                    }
                }
            }
        }).start();
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
