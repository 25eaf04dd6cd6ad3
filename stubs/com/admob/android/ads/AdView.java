/*
 * Stand-in for the ad SDK's AdView, which can't be had here: a plain empty View, gone from the
 * layout, that shows no ad and fetches nothing. It has only what
 * com.fenverix.android.api.AdmobUtils calls.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		// A bare View asked to wrap its content would take all the room left below the listing.
		setVisibility(View.GONE);
	}
}
