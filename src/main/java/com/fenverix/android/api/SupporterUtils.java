package com.fenverix.android.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store, for the Rate menu item.
 */
public class SupporterUtils {

	public static final void rate(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
		ctx.startActivity(intent);
	}
}
