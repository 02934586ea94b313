/*
 * Shows identity-card details with a coloured prompt and two buttons, in a dialog using the
 * CustomDialog style. The view is inflated and bound in the constructor, so setUpdate, setData and
 * setImageView can be chained before show. Confirm reports 1 and cancel reports 0 to the Callback,
 * which runs before the dialog is cancelled.
 */
package com.galtevik.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelio.piccreaderid.DicotCardInfo;
import com.galtevik.R;

public class MyConfirmDialog extends Dialog {
	private TextView prompt, limit, number, birthday, national, gender, name, update_content, cancleBtn, sureBtn, content;
	private ImageView portrait;
	Callback callback;

	public MyConfirmDialog(Context context, Callback callback) {
		super(context, R.style.CustomDialog);
		this.callback = callback;
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.my_dialog_confirm, null);
		sureBtn = (TextView) mView.findViewById(R.id.dialog_confirm_sure);
		update_content = (TextView) mView.findViewById(R.id.update_content);
		cancleBtn = (TextView) mView.findViewById(R.id.dialog_confirm_cancle);
		portrait = (ImageView) mView.findViewById(R.id.portrait);
		name = (TextView) mView.findViewById(R.id.name);
		gender = (TextView) mView.findViewById(R.id.gender);
		national = (TextView) mView.findViewById(R.id.national);
		birthday = (TextView) mView.findViewById(R.id.birthday);
		number = (TextView) mView.findViewById(R.id.number);
		limit = (TextView) mView.findViewById(R.id.limit);
		prompt = (TextView) mView.findViewById(R.id.prompt);

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs first; then cancel closes the dialog and fires any cancel
				// listener.
				callback.callback(1);
				MyConfirmDialog.this.cancel();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback(0);
				MyConfirmDialog.this.cancel();
			}
		});

		super.setContentView(mView);
	}

	public MyConfirmDialog setUpdate(String s) {
		update_content.setText(s);
		return this;
	}

	public MyConfirmDialog setData(String msg, DicotCardInfo dicotCardInfo, Boolean flag) {

		// flag picks green for true and red for false. A null Boolean would throw when unboxed.
		if (flag) {
			prompt.setText(msg);
			prompt.setTextColor(getContext().getResources().getColor(R.color.green));
		} else {
			prompt.setText(msg);
			prompt.setTextColor(getContext().getResources().getColor(R.color.red));
		}
		// A null card is allowed: every detail field falls back to null instead of throwing.
		String cardName = dicotCardInfo != null ? dicotCardInfo.getName() : null;
		System.out.println("name :" + cardName + "::");
		System.out.println("gender :" + (dicotCardInfo != null ? dicotCardInfo.getGender() : null) + "::");

		// All spaces are removed from the name, so "A B" shows as "AB".
		name.setText(cardName != null ? cardName.replaceAll(" ", "") : null);
		gender.setText(dicotCardInfo != null ? dicotCardInfo.getGender() : null);
		national.setText(dicotCardInfo != null ? dicotCardInfo.getEthnic() : null);
		birthday.setText(dicotCardInfo != null ? dicotCardInfo.getBirthday() : null);
		number.setText(dicotCardInfo != null ? dicotCardInfo.getNumber() : null);
		// Joins the issuing and expiry dates with a hyphen, so A and B show as "A-B". With no
		// card, string concatenation produces "null-null".
		limit.setText((dicotCardInfo != null ? dicotCardInfo.getIssuingDate() : null) +
				"-" +
				(dicotCardInfo != null ? dicotCardInfo.getExpiryDate() : null));

		return this;
	}

	public MyConfirmDialog setImageView(Bitmap bitmap) {
		portrait.setImageBitmap(bitmap);
		return this;
	}
}
