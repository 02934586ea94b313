package com.galtevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtevik.R;
import com.galtevik.utils.GloblaConstants;
import com.galtevik.utils.LoginPressenter;
import com.galtevik.utils.PrefUtils;
import com.galtevik.view.MyLoadingDialog;

import java.util.HashMap;

/**
 * Gates the app behind a sign-in. A remembered flag skips straight to the main screen; otherwise
 * LoginPressenter checks the typed pair against a table built from string resources while a
 * loading dialog blocks the screen.
 */
public class LoginActivity extends AppCompatActivity {
	public EditText etUsername;
	public EditText etPassword;
	public Button btnLogin;
	private MyLoadingDialog dialog;
	private LoginPressenter loginPressenter;

	/**
	 * 已记住登录（"1"）时直接进入主界面，否则显示登录表单
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("1".equals(PrefUtils.getString(this, GloblaConstants.PRINTMOTD_YES, ""))) {
			startActivity(new Intent(this, MainActivity.class));
			// Finishing the login screen keeps Back from returning to it, and the return skips
			// building the form.
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// The button starts disabled and grey; the presenter's monitor enables it only while both
		// fields hold text, as the tests check.
		btnLogin.setEnabled(false);
		btnLogin.setBackgroundResource(R.drawable.shap_grey);
		btnLogin.setTextColor(getResources().getColor(R.color.text_color1));
		loginPressenter = new LoginPressenter(this);
		loginPressenter.monitor(this);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("正在登录...");
				loginPressenter.login(LoginActivity.this, getAccounts());
			}
		});
	}

	// 账号表：res/values/accounts.xml 中依次为用户名、密码
	private HashMap<String, String> getAccounts() {
		String[] accounts = getResources().getStringArray(R.array.accounts);
		HashMap<String, String> hashMap = new HashMap<>();
		// Entries pair up even index to odd. An odd-length array drops its last entry, so {admin,
		// 123456, guest} gives {admin=123456}, and a repeated user name keeps the later password.
		for (int i = 0; i + 1 < accounts.length; i += 2) {
			hashMap.put(accounts[i], accounts[i + 1]);
		}
		return hashMap;
	}

	public void showProgressDialog(String msg) {
		dialog = new MyLoadingDialog(this, msg);
		// Neither Back nor a touch outside can close it, so only hideProgressDialog ends the wait.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void hideProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
