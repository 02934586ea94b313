/*
 * Shows three running totals read from PrefUtils: successful ticket checks under "TimeTicket",
 * which TicketActivity increments, plus "EnterThe" and "leave". Its confirm and cancel buttons
 * report 1 and 0 to the Callback before the dialog is cancelled.
 */
package com.galtevik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevik.R;
import com.galtevik.utils.PrefUtils;

public class MyStatisticalDialog extends Dialog {
	Callback callback;
	private TextView prompt, limit, number, birthday, national, gender, name, content, cancleBtn, sureBtn, update_content, ticketCount, entryCount, exitCount;
	private ImageView portrait;

	public MyStatisticalDialog(Context context, Callback callback) {
		super(context, R.style.CustomDialog);
		this.callback = callback;
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.my_dialog, null);
		sureBtn = (TextView) mView.findViewById(R.id.dialog_confirm_sure);
		cancleBtn = (TextView) mView.findViewById(R.id.dialog_confirm_cancle);
		// The counters use the layout's name, gender and national views as their slots.
		ticketCount = (TextView) mView.findViewById(R.id.name);
		entryCount = (TextView) mView.findViewById(R.id.gender);
		exitCount = (TextView) mView.findViewById(R.id.national);
		// Counts are read once, at construction, and default to 0 when unset. An open dialog
		// therefore does not update if the stored values change.
		int TimeTicket = PrefUtils.getInt(getContext(), "TimeTicket", 0);
		int EnterThe = PrefUtils.getInt(getContext(), "EnterThe", 0);
		int leave = PrefUtils.getInt(getContext(), "leave", 0);
		ticketCount.setText(TimeTicket + "");
		entryCount.setText(EnterThe + "");
		exitCount.setText(leave + "");
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback(1);
				MyStatisticalDialog.this.cancel();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback(0);
				MyStatisticalDialog.this.cancel();
			}
		});
		super.setContentView(mView);
	}

}
