/*
 * Keeps at most one dialog, in a static field shared by all callers.
 */
package com.dalmeTro;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared "please wait" dialog: show opens it, dismiss closes it from wherever the work ends.
 */
public class ProgressDialogHelper {
	private static ProgressDialog dialog;

	/** Closes any dialog still kept, then shows and keeps a new one. */
	public static ProgressDialog show(Context context, String message, boolean cancelable) {
		// Dismissing first means a second show never leaves an earlier dialog open.
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void dismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// The dialog's window may be gone with its activity.
		}
		// Cleared even when dismissing failed, so a later dismiss does nothing.
		dialog = null;
	}
}
