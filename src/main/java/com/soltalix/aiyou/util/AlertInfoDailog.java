/*
 * Builds a non-cancelable dialog with a custom layout showing a title and a message; its single
 * button calls the given dismiss listener with this dialog.
 */
package com.soltalix.aiyou.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltalix.aiyou.R;

public class AlertInfoDailog extends AlertDialog {
	TextView titleTv;
	TextView  messageTv;
	Button btn;

	protected AlertInfoDailog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
	public AlertInfoDailog(Context context,String title,String message, final DialogInterface.OnDismissListener dismissListener){
		super(context, false,null);
		setContentView(R.layout.alert_info_dialog);
		titleTv=(TextView)findViewById(R.id.textView_title_mydialog);
		titleTv.setText(title);
		messageTv=(TextView)findViewById(R.id.textView_mydialog);
		messageTv.setText(message);
		btn = (Button)findViewById(R.id.button_back_mydialog);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only the listener is called, so the dialog closes only if the listener dismisses
				// it. A null listener makes the click throw.
				dismissListener.onDismiss(AlertInfoDailog.this);				
			}
		});
		
	}

}
