/*
 * Builds and shows simple one-button alert dialogs from a Context, taking the dialog texts from
 * string resources.
 */
package com.soltalix.aiyou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {

	/** A message with one OK button; listener may be null. */
	public static void showInfoDialog(Context context, String msg,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert_info))
				.setMessage(msg).setPositiveButton(context.getString(R.string.btn_ok), listener)
				.show();
	}

	/**
	 * Unlike showInfoDialog, the caller supplies the title, an info icon is shown, and the OK
	 * button has no listener, so tapping it only dismisses the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setIcon(R.drawable.ipad_btn_info_over).setTitle(title)
				.setMessage(msg).setPositiveButton(context.getString(R.string.btn_ok), null).show();
	}
}
