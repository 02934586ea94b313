/*
 * Checks a login locally against a username-to-password map supplied by the caller, with no
 * network request. It works directly on LoginActivity's public etUsername, etPassword and btnLogin
 * fields. monitor attaches watchers that keep the login button enabled only while both fields hold
 * text. login compares the trimmed inputs with the map. On a match it stores the PRINTMOTD_YES
 * flag, waits three seconds on a background thread, and then uses mHandler to open MainActivity
 * and finish the login screen. On a mismatch it hides the progress dialog and shows a toast after
 * 300 ms.
 */
package com.galtevik.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.galtevik.R;
import com.galtevik.activity.LoginActivity;
import com.galtevik.activity.MainActivity;

import java.util.HashMap;

public class LoginPressenter {


    private LoginActivity loginActivity;
    private Context context;



    public LoginPressenter(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
        this.context = loginActivity;
    }


    public void login(Context ctx, HashMap<String, String> hashMap) {
        initData(ctx, hashMap);
    }


    public void monitor(final Context context) {

        // Both watchers apply the same rule and each one checks both fields, so editing either
        // field re-evaluates the button. TextUtils.isEmpty does not trim, so a field holding only
        // spaces enables the button even though initData trims it to empty.
        loginActivity.etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框发生变化
                if (!TextUtils.isEmpty(loginActivity.etUsername.getText()) && !TextUtils.isEmpty(loginActivity.etPassword.getText())) {
                    //按钮可以点击
                    loginActivity.btnLogin.setEnabled(true);
                    loginActivity.btnLogin.setBackgroundResource(R.drawable.selector_shape_button);
                    loginActivity.btnLogin.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    loginActivity.btnLogin.setEnabled(false);
                    loginActivity.btnLogin.setBackgroundResource(R.drawable.shap_grey);
                    loginActivity.btnLogin.setTextColor(context.getResources().getColor(R.color.text_color1));
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loginActivity.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框发生变化
                if (!TextUtils.isEmpty(loginActivity.etPassword.getText())&& !TextUtils.isEmpty(loginActivity.etUsername.getText())) {
                    //按钮可以点击
                    loginActivity.btnLogin.setEnabled(true);
                    loginActivity.btnLogin.setBackgroundResource(R.drawable.selector_shape_button);
                    loginActivity.btnLogin.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    loginActivity.btnLogin.setEnabled(false);
                    loginActivity.btnLogin.setBackgroundResource(R.drawable.shap_grey);
                    loginActivity.btnLogin.setTextColor(context.getResources().getColor(R.color.text_color1));
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    private void initData(final Context context, HashMap<String, String> hashMap) {
        // Username and password are trimmed before the lookup, so "admin " matches the key
        // "admin". A key mapped to null would make value.equals throw.
        boolean b = hashMap.containsKey(loginActivity.etUsername.getText().toString().trim());
        if (b) {
            String value = hashMap.get(loginActivity.etUsername.getText().toString().trim());

            if (value.equals( loginActivity.etPassword.getText().toString().trim())) {
                //密码输入正确
                PrefUtils.setString(context, GloblaConstants.PRINTMOTD_YES, "1");

                // The background thread only sleeps, and the UI work is handed to mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        //使该线程延迟3秒钟
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                }).start();
            } else {
                //延迟0.3秒取消弹窗
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //更新ui
                        loginActivity.hideProgressDialog();
                        Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                    }
                }, 300);
            }



        } else {
            //延迟0.3秒取消弹窗
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //更新ui
                    loginActivity.hideProgressDialog();
                    Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                }
            }, 300);
        }
    }


    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the presenter. Because it overrides dispatchMessage, any message, whatever its what value,
     * opens MainActivity and closes the login screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            //发送意图跳转
            context.startActivity(new Intent(context, MainActivity.class));
            loginActivity.hideProgressDialog();

            loginActivity.finish();
        }
    };

    private void processJson(String json, Context context) {
    }
}
