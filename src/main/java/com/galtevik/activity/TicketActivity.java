/*
 * Checks a scanned ticket code against a remote service and shows the result. onCreate reads the
 * code from the launching intent. A code containing the marker substring goes to WebViewActivity,
 * and any other code goes to initData. initData shows a loading dialog that cannot be cancelled
 * and sends the request through MyOkhttpUtils; processJson turns the reply into a green or red
 * status and a message line. Successful checks add one to the "TimeTicket" count that
 * MyStatisticalDialog shows. The continue button starts a new scan, and onActivityResult passes
 * the new code back into initData.
 */
package com.galtevik.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevik.R;
import com.galtevik.utils.GloblaConstants;
import com.galtevik.utils.MyOkhttpUtils;
import com.galtevik.utils.PrefUtils;
import com.galtevik.view.MyLoadingDialog;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TicketActivity extends AppCompatActivity implements View.OnClickListener {
	private String ticketID;
	private TextView condition;
	private TextView content;
	private MyLoadingDialog dialog;
	private Button btn_return;
	private Button btn_continue;
	private ImageView ivLeft;
	private MyLoadingDialog myLoadingDialog;

	/**
	 * 扫码检票：网页链接跳转到网页，否则按票号检票
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		// The extra must be present, because a null ticketID makes the contains check below throw
		// NullPointerException.
		ticketID = getIntent().getStringExtra("TicketID");
		System.out.println("ticketID:"+ticketID);
		initView();
		if (ticketID.contains("ticketvendor")) {
			System.out.println("ticketActivity----ticketID：网页2");

			Intent intent = new Intent();
			intent.putExtra("TicketID", ticketID);
			intent.setClass(TicketActivity.this, WebViewActivity.class);
			startActivity(intent);

		} else {
			System.out.println("ticketID:票号2");
			initData(ticketID);
		}
	}

	private void initData(String ticketID) {

		showProgressDialog("正在验证...");

		String s="1";
		if (s.equals(0)) {
			System.out.println("走了");
			String urlString_Check = "&sCodeNo=" + encodeQueryValue(ticketID) + "&sChannel=" + "0";
			System.out.println(GloblaConstants.getMygetUrl("CheckTicket") + urlString_Check);
			MyOkhttpUtils.getRequest(GloblaConstants.getMygetUrl("CheckTicket") + urlString_Check, new MyOkhttpUtils.OnRequestNetWorkListener() {
				@Override
				public void ok(final String json) {
					System.out.println("1: " + json);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							//更新ui
							hideProgressDialog();
							processJson(json);
						}
					}, 300);
				}

				@Override
				public void notOk(String err) {
					System.out.println("失败");
					hideProgressDialog();
				}
			});
		} else {
			// Builds the payload as a single-quoted JSON-like object holding the ticket id and
			// literal attraction and brake values, then URL-encodes all of it because it is
			// appended right after RequestData=. For ticket AB1 the raw payload is
			// {'TICKET_ID':'AB1','ATTRACTION_NO':'001100','BRAKE_NO':'0'}.
			String ss = "{'TICKET_ID'" + ':' + "'" + escapeJsonValue(ticketID) + "'" + "," + "'ATTRACTION_NO'" + ':' + "'" + "001100" + "'" + "," + "'BRAKE_NO'" + ':' + "'" + "0" + "'}";
			ss = encodeQueryValue(ss);
			System.out.println(GloblaConstants.getMygetUrl1("CheckTickets") + ss);
			MyOkhttpUtils.getRequest(GloblaConstants.getMygetUrl1("CheckTickets") + ss, new MyOkhttpUtils.OnRequestNetWorkListener() {
				@Override
				public void ok(final String json) {
					System.out.println("json:" + json);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							//更新ui
							hideProgressDialog();
							processJson(json);
						}
					}, 300);
				}

				@Override
				public void notOk(String err) {
					// On failure the error text replaces the message line, and the status line
					// keeps its old value.
					hideProgressDialog();
					content.setText(err);
				}
			});
		}
	}

	/**
	 * Backslashes are escaped first so the backslashes added before quotes are not doubled: a'b
	 * becomes a\'b, and a\b becomes a\\b.
	 */
	private static String escapeJsonValue(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	private static String encodeQueryValue(String value) {
		try {
			// Java always supports UTF-8, so this checked exception is rethrown as an unchecked
			// one.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the reply as comma-separated fields. The first field must be exactly "true" for
	 * success. The message is the fourth field, or the last field when there are fewer than four.
	 * For "true,x,y,done,z" the check succeeds and "done" is shown. For "false,bad" it fails and
	 * "bad" is shown.
	 */
	private void processJson(String json) {
		String[] str = json.split(",");
		if (str[0].equals("true")) {//检票成功
			condition.setText("检票成功");
			condition.setTextColor(Color.GREEN);
			// Keeps the count of successful checks across runs under "TimeTicket", starting from 0
			// when the key is unset.
			int timeTicket = PrefUtils.getInt(this, "TimeTicket", 0);
			timeTicket++;
			System.out.println("timeTicket : " + timeTicket);
			PrefUtils.setInt(this, "TimeTicket", timeTicket);//检票总次数
		} else {//检票失败
			condition.setText("检票失败");
			condition.setTextColor(Color.RED);
		}
		content.setText(str[Math.min(3, str.length - 1)]);
	}

	/**
	 * 1、初始化控件
	 */
	private void initView() {
		condition = (TextView) findViewById(R.id.condition);
		content = (TextView) findViewById(R.id.content);

		btn_return = (Button) findViewById(R.id.btn_return);
		btn_continue = (Button) findViewById(R.id.btn_continue);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);

		btn_continue.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		ivLeft.setOnClickListener(this);
	}

	/**
	 * 2、获取二维码的识别结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan that succeeded, was started with MainActivity.REQUEST_QR_CODE and carries
		// data is checked, so a cancelled scan leaves the previous result on screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == MainActivity.REQUEST_QR_CODE) {
				if (data != null) {
					String result = data.getStringExtra("result");
					System.out.println("二维码：" + result);
					initData(result);
					// The fields are cleared after the request has started. On success they are
					// filled again later, because processJson is posted with a 300 ms delay.
					condition.setText("");
					content.setText("");
				}
			}
		}
	}

	/**
	 * 3、点击事件
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.ivLeft:
				finish();
				break;
			case R.id.btn_return:
				finish();
				break;
			case R.id.btn_continue:
				Intent i = new Intent(this, CaptureActivity.class);
				// Uses MainActivity's request code so that onActivityResult accepts the scan
				// result.
				startActivityForResult(i, MainActivity.REQUEST_QR_CODE);
				break;
		}
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so hideProgressDialog can only
	 * dismiss the latest one.
	 */
	public void showProgressDialog(String msg) {
		dialog = new MyLoadingDialog(this, msg);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void hideProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
