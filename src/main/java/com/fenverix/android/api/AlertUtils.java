/*
 * Shows short user feedback: alert posts a brief Toast with any text, and the four fixed-message
 * helpers send their canned strings through it. alertDialog instead opens a modal dialog with one
 * OK button.
 */
package com.fenverix.android.api;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class AlertUtils {

	private static final String ERROR =
		"Opps !  I got error.  Sorry:(";
	private static final String SUCCESSED =
			"Mission Completed ^^";
	private static final String CANCELED =
		"Operation Canceled !";
	private static final String FAILED =
		"Opps ! Mission Failed :(";

	public static final void alert(Context ctx, String content) {
		Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show();
	}

	public static final void alertError(Context ctx) {
		alert(ctx, ERROR);
	}

	public static final void alertSuccessed(Context ctx) {
		alert(ctx, SUCCESSED);
	}

	public static final void alertCanceled(Context ctx) {
		alert(ctx, CANCELED);
	}

	public static final void alertFailed(Context ctx) {
		alert(ctx, FAILED);
	}

	public static void alertDialog(Context ctx, String msg) {
		// A null listener on the negative button means tapping OK only closes the dialog.
		new AlertDialog.Builder(ctx).setMessage(msg).setNegativeButton("OK", null).create().show();
	}

}
