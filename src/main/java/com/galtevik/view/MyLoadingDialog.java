/*
 * Shows a single loading message in a dialog with the CustomDialog style; the message view is
 * built in the constructor.
 */
package com.galtevik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtevik.R;

public class MyLoadingDialog extends Dialog {
	private Context context;
	private TextView type;

	public MyLoadingDialog(Context context, String msg) {
		super(context, R.style.CustomDialog);
		this.context = context;
		showProgressDialog(context, msg);
	}

	/**
	 * Calling this again inflates a fresh layout and replaces the content with the new message.
	 */
	public void showProgressDialog(Context context, String msg) {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.view_tips, null);
		type = (TextView) mView.findViewById(R.id.tips_loading_msg);
		type.setText(msg);
		super.setContentView(mView);
	}
}
