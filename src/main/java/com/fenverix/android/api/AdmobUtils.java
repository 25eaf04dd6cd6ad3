package com.fenverix.android.api;

import android.app.Activity;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;

/**
 * Puts an ad view into the holder at the bottom of a screen.
 */
public class AdmobUtils {

	public static final void showAd(Activity activity, LinearLayout holder) {
		holder.addView(new AdView(activity));
	}
}
