/*
 * Runs the ticket-check screen for both entry and exit. Tickets typed in the text field open
 * TicketActivity, and so do QR results that come back through onActivityResult. NFC ID-card taps
 * arrive through foreground dispatch in onNewIntent. A worker thread then reads the card through
 * DicotReader, whose success and error callbacks post to baseHandler. On the main thread,
 * baseHandler sends a check-in or registration request that depends on the SwitchView state. The
 * reply is shown in MyConfirmDialog, and the per-day entry and exit counters kept in PrefUtils are
 * updated.
 */
package com.galtevik.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.ielse.view.SwitchView;

import com.jalnelio.piccreaderid.DicotCardInfo;
import com.jalnelio.piccreaderid.DicotReader;
import com.jalnelio.piccreaderid.OnDicotReadCardListener;
import com.galtevik.R;
import com.galtevik.utils.GloblaConstants;
import com.galtevik.utils.MyOkhttpUtils;
import com.galtevik.utils.PrefUtils;
import com.galtevik.view.Callback;
import com.galtevik.view.MyLoadingDialog;
import com.galtevik.view.MyConfirmDialog;
import com.galtevik.view.MyStatisticalDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the confirm dialog's Callback and as the card reader's listener, so both the dialog
 * buttons and the read results call back into this activity.
 */
public class MainActivity extends AppCompatActivity implements Callback, OnDicotReadCardListener {
    private TextView tv_exit;//退出
    private Button button;//检票按钮
    private EditText editText;//票号
    private TextView type;
    /**
     * Time in milliseconds of the last Back press that only showed a warning. It starts at 0, so
     * the first press always warns instead of exiting.
     */
    private long exitTime = 0;//退出
    private TextView complete;//完成
    private Animation animation;//动画
    private MyConfirmDialog myConfirmDialog;
    private TextView statistical;
    private Thread thread;
    private int time;
    public static final int REQUEST_QR_CODE = 111;
    /**
     * Set true when a read thread starts. It is cleared only by message 22 on baseHandler or by
     * what 0 on handler, and onNewIntent checks it to warn of a read still in progress.
     */
    private boolean isReader = false;
    /**
     * Works as a 0/1 gate. At 0 the editor action may open TicketActivity and then sets it to 1,
     * and onResume puts it back to 0.
     */
    private long lastonclickTime = 0;
    private SwitchView switchView;
    private MyLoadingDialog dialog;
    /**
     * Created in onCreate; onNewIntent and both read callbacks need it to exist.
     */
    public DicotReader dicotReader;

    public final DicotReader getDicotReader() {
        return this.dicotReader;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // initView must run before initData, because initData attaches listeners to the button and
        // tv_exit that initView looks up.
        initView();
        initData();
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        /*----自定义弹窗-----*/
        myConfirmDialog = new MyConfirmDialog(this, this);
        myConfirmDialog.setCanceledOnTouchOutside(false);
        /*------端口号----*/
        dicotReader = new DicotReader(this, "YOUR_APP_KEY", "203.0.113.10", 1710, this);
        // getDevicesSN is called once on creation, before any card can be read.
        dicotReader.getDevicesSN();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // NFC setup runs on every start, so the adapter state is checked again each time the
        // screen becomes visible.
        initNfc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Foreground dispatch must be turned off while paused; onResume turns it back on.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored day is compared with today's "yyyy-MM-dd" string. The default "" never
        // matches, so a first run also takes the reset branch.
        String time = PrefUtils.getString(this, "time", "");
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time1 = simpleDateFormat.format(date);
        if (time.equals(time1)) {
            System.out.println("相同。。。");
        } else {
            System.out.println("time1:" + time1);
            System.out.println("time:" + time);
            System.out.println("不同");
            //进行数据替换
            PrefUtils.setString(this, "time", time1);
            PrefUtils.setInt(this, "TimeTicket", 0);
            PrefUtils.setInt(this, "leave", 0);
            PrefUtils.setInt(this, "EnterThe", 0);
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Reopens the gate, so a ticket entered after returning from TicketActivity can launch it
        // again.
        lastonclickTime = 0;
        // NFC may be missing or switched off; dispatch needs both the adapter and the pending intent
        if (mNfcAdapter != null && mNfcPendingIntent != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);
        }
    }

    /*--------获取nfc的信息-----*/
    private void initNfc() {
        // A null adapter means the device has no NFC. The activity then finishes, and the NFC
        // fields stay null, which onResume and onPause check for.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            Toast.makeText(this, "Device not support NFC!", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!mNfcAdapter.isEnabled()) {
            // When NFC is off, only a toast is shown. mNfcPendingIntent stays null, so onResume
            // skips foreground dispatch.
            Toast.makeText(this, "Please enable NFC first!", Toast.LENGTH_SHORT).show();
        } else {
            // SINGLE_TOP makes a tag delivered to this running activity arrive through onNewIntent
            // rather than a new instance.
            mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            if (mTagDetectedIntentFilter != null) {
                mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            }
            // Only NfcB tags match the tech-discovered filter, so other tag types are not
            // dispatched here.
            mTechLists = new String[][]{{NfcB.class.getName()}};
        }
    }

    private void setReader(boolean b) {
        this.isReader = b;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The loading dialog is shown at once; baseHandler hides it when any result or the timeout
        // arrives.
        showProgressDialog("正在查询");
        // If an earlier read has not finished, the user is warned, but a new read is still
        // started.
        if (this.isReader) {
            Toast.makeText(this, "查询中，请稍后。。。", Toast.LENGTH_SHORT).show();
        }
        // The card read runs off the main thread. Its results come back through onReadCardSuccess
        // or onReadCardError, which post to baseHandler.
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("子线程：");
                setReader(true);
                // Message 22 is a 5-second timeout. Each result case in baseHandler removes it; if
                // no result comes, case 22 resets the reader state.
                baseHandler.sendEmptyMessageDelayed(22, 5000L);
                try {
                    // Exceptions from the read are dropped, so the timeout is the only thing that
                    // closes the dialog on such a failure.
                    dicotReader.nfcReadCard(intent);
                } catch (Exception unused) {
                }
            }
        });
        this.thread.start();
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread. For
     * what 0, it clears the read flag, hides the dialog and drops every pending baseHandler
     * message, including the timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            System.out.println("Handler");
            switch (message.what) {
                case 0:
                    setReader(false);
                    hideProgressDialog();
                    baseHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the read results on the main thread. what is the reader's error code, 0 for a card
     * read, or 22 for the timeout.
     */
    private Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Done before the switch, so every message closes the loading dialog, whichever case
            // follows.
            hideProgressDialog();
            System.out.println("子线程的：Handler");
            switch (message.what) {
                // Each negative code shows its message and cancels the pending timeout.
                case -8:
                    System.out.println("baseHandler :-8");
                    baseHandler.removeMessages(22);
                    Toast.makeText(MainActivity.this, "授权错误，请在这里判断是否无网络连接，网络正常请联系身份证识别服务商！", Toast.LENGTH_SHORT).show();
                    break;
                case -7:
                    System.out.println("baseHandler :-7");
                    Toast.makeText(MainActivity.this, "未授权！", Toast.LENGTH_SHORT).show();
                    baseHandler.removeMessages(22);
                    break;
                case -2:
                    System.out.println("baseHandler :-2");
                    Toast.makeText(MainActivity.this, "身份证接触不良", Toast.LENGTH_SHORT).show();
                    baseHandler.removeMessages(22);
                    break;
                case -1:
                    System.out.println("baseHandler :-1");
                    Toast.makeText(MainActivity.this, "身份证接触不良", Toast.LENGTH_SHORT).show();
                    baseHandler.removeMessages(22);
                    break;
                case 0:
                    System.out.println("baseHandler :0");
                    Toast.makeText(MainActivity.this, "身份证信息获取成功", Toast.LENGTH_SHORT).show();
                    baseHandler.removeMessages(22);
                    // Only what 0 carries a DicotCardInfo; error messages carry an empty string.
                    final DicotCardInfo dicotCardInfo = (DicotCardInfo) message.obj;
                    // Switch on means entry: CheckTickets, parsed by processJson2 with type 1.
                    // Switch off means exit: RegistID, parsed by processJson with type 2. Network
                    // failures are shown in a toast, and the counters stay unchanged.
                    boolean isOpened = switchView.isOpened();
                    if (isOpened) {
                    /*-----入场----*/
                        String params = "{'TICKET_ID':'" + (dicotCardInfo != null ? dicotCardInfo.getNumber() : null) + "','ATTRACTION_NO':'001100','BRAKE_NO':'0'}";
                        // The single-quoted parameter block goes straight after the CheckTickets
                        // URL. A null card puts the text "null" in TICKET_ID, and the attraction
                        // and brake numbers are fixed.
                        String getUrl = GloblaConstants.getMygetUrl1("CheckTickets") + params;
                        MyOkhttpUtils.getRequest(getUrl, new MyOkhttpUtils.OnRequestNetWorkListener() {
                            public void ok(String response) {
                                System.out.println(response);
                                processJson2(response, dicotCardInfo, 1);
                            }

                            public void notOk(String msg) {
                                System.out.println("失败");
                                Toast.makeText(MainActivity.this, "失败：" + msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        /*----离场----*/
                        String params2 = "&sCodeNo=" + (dicotCardInfo != null ? dicotCardInfo.getNumber() : null) + "&checkOffice=0" + "&leaveOffice=0";
                        // The query parameters are added to the RegistID URL. The number is the
                        // card's number, or "null" when there is no card.
                        String url = GloblaConstants.getMygetUrl("RegistID");
                        System.out.println("身份证登记(离场):" + url + params2);
                        MyOkhttpUtils.getRequest(url + params2, new MyOkhttpUtils.OnRequestNetWorkListener() {
                            @Override
                            public void ok(String response) {
                                System.out.println(response);
                                processJson(response, dicotCardInfo, 2);
                            }

                            @Override
                            public void notOk(String msg) {
                                System.out.println("失败");
                                Toast.makeText(MainActivity.this, "失败：" + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                // Timeout path. It clears the read flag and removes all queued messages, so a late
                // 22 cannot repeat.
                case 22:
                    System.out.println("baseHandler :22");
                    setReader(false);
                    hideProgressDialog();
                    baseHandler.removeCallbacksAndMessages(null);
                    break;
                // Codes not listed above only show a toast, and the 22 timeout stays queued and
                // still fires.
                default:
                    Toast.makeText(MainActivity.this, "未知错误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reads a comma-separated reply whose first field is "true" on success and whose second field
     * is the message. For example, "true,Welcome" shows "Welcome" as a success. The reply needs at
     * least two fields, and the card must be non-null for its portrait.
     */
    private void processJson(String json, DicotCardInfo dicotCardInfo, int type) {
        String[] split = json.split(",");
        if (split[0].equals("true")) {
            myConfirmDialog.setImageView(dicotCardInfo.getPortrait()).setData(split[1], dicotCardInfo, true).show();
            // The counters move only on success: type 1 raises EnterThe and type 2 raises leave.
            // The exit path passes 2, so each accepted exit adds one to leave.
            if (type == 1) {
                int entry = PrefUtils.getInt(MainActivity.this, "EnterThe", 0);
                entry++;
                System.out.println("EnterThe : " + entry);
                PrefUtils.setInt(MainActivity.this, "EnterThe", entry);

            } else if (type == 2) {
                int leave = PrefUtils.getInt(MainActivity.this, "leave", 0);
                leave++;
                System.out.println("leave : " + leave);
                PrefUtils.setInt(MainActivity.this, "leave", leave);
            }
        } else {
            myConfirmDialog.setImageView(dicotCardInfo.getPortrait()).setData(split[1], dicotCardInfo, false).show();
        }
    }

    /**
     * Same shape as processJson, but the message is field 3, or the last field of a shorter reply.
     * Type 1 increments "EnterThe".
     */
    private void processJson2(String json, DicotCardInfo dicotCardInfo, int type) {
        String[] split = json.split(",");
        if (split[0].equals("true")) {
            // With "true,a,b,c,d", index min(3,4) = 3 picks "c". With "true,a", min(3,1) = 1 picks
            // "a". A reply with no comma gives index 0, so the message shown is "true" itself.
            myConfirmDialog.setImageView(dicotCardInfo.getPortrait()).setData(split[Math.min(3, split.length - 1)], dicotCardInfo, true).show();
            if (type == 1) {
                int entry = PrefUtils.getInt(MainActivity.this, "EnterThe", 0);
                entry++;
                System.out.println("EnterThe : " + entry);
                PrefUtils.setInt(MainActivity.this, "EnterThe", entry);
            } else if (type == 2) {
                int leave = PrefUtils.getInt(MainActivity.this, "leave", 0);
                leave++;
                System.out.println("leave : " + leave);
                PrefUtils.setInt(MainActivity.this, "leave", leave);
            }
        } else {
            myConfirmDialog.setImageView(dicotCardInfo.getPortrait()).setData(split[Math.min(3, split.length - 1)], dicotCardInfo, false).show();
        }
    }

    /**
     * Created lazily on the first findCachedViewById call; the key is a view id.
     */
    private HashMap<Integer, View> findViewCache;

    public View findCachedViewById(int viewId) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(viewId);
        // A null lookup is stored but then reads back as a miss, so ids that are not found are
        // searched again on each call.
        if (view == null) {
            view = this.findViewById(viewId);
            findViewCache.put(viewId, view);
        }
        return view;
    }

    /*-----初始化--- */
    private void initData() {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button's own text is the state. "开始检票" shows the animated ticket field and
                // focuses it, while "停止检票" hides the field and shows the completion text.
                if (button.getText().toString().trim().equals("开始检票")) {
                    editText.startAnimation(animation);
                    editText.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.GONE);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    button.setTextColor(getResources().getColor(R.color.player_red));
                    button.setText("停止检票");
                } else if (button.getText().toString().trim().equals("停止检票")) {
                    editText.clearAnimation();
                    editText.setVisibility(View.GONE);
                    complete.setVisibility(View.VISIBLE);
                    button.setText("开始检票");
                    button.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
    }

    /**
     * baseHandler reads the switch's opened state to choose between the entry request and the exit
     * request.
     */
    private SwitchView.OnStateChangedListener onStateChangedListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            type.setText("入场");
            // toggleSwitch applies the new position, so the label, the switch state and the mode
            // that baseHandler reads stay in step.
            view.toggleSwitch(true);
            Toast.makeText(MainActivity.this, "切换到入场", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void toggleToOff(SwitchView view) {
            type.setText("离场");
            view.toggleSwitch(false);
            Toast.makeText(MainActivity.this, "切换到离场", Toast.LENGTH_SHORT).show();
        }
    };
    public NfcAdapter mNfcAdapter;
    private String[][] mTechLists;
    public PendingIntent mNfcPendingIntent;
    public IntentFilter mTagDetectedIntentFilter;
    public Intent mTagIntent;

    /*-----初始化控件寻址--- */
    private void initView() {
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        button = (Button) findViewById(R.id.button);
        editText = (EditText) findViewById(R.id.EditText);
        complete = (TextView) findViewById(R.id.complete);
        statistical = (TextView) findViewById(R.id.statistical);


        // The search action is what onEditorAction looks for; the Enter key is accepted as well.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        switchView = (SwitchView) findViewById(R.id.SwitchView);
        type = (TextView) findViewById(R.id.type);
        // The label follows the switch's starting state; later changes go through
        // onStateChangedListener.
        boolean opened = switchView.isOpened();
        if (opened) {
            type.setText("入场");
        } else {
            type.setText("离场");
        }
        statistical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStatisticalDialog myStatisticalDialog = new MyStatisticalDialog(MainActivity.this, new Callback() {
                    @Override
                    public void callback(int position) {

                    }
                });
                myStatisticalDialog.show();
            }
        });
        switchView.setOnStateChangedListener(onStateChangedListener);
        // Submitting the field opens TicketActivity with the trimmed text as TicketID, then clears
        // the field. Returning true consumes the action.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {    //处理事件
                    // The gate lets only the first submit through until onResume, so repeated
                    // search or Enter events cannot open several TicketActivity screens.
                    if (lastonclickTime == 0) {
                        lastonclickTime = 1;
                        flag = true;
                        Intent intent = new Intent();
                        intent.putExtra("TicketID", v.getText().toString().trim());
                        System.out.println("ticketID打开网页");
                        intent.setClass(MainActivity.this, TicketActivity.class);
                        startActivity(intent);
                        editText.setText("");
                    } else {
                        flag = false;
                    }
                }
                return flag;
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "result" extra is forwarded as the TicketID.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE && data != null) {
            // This runs only for REQUEST_QR_CODE with RESULT_OK and non-null data; any other
            // result is ignored.
            String result = data.getStringExtra("result");
            Intent intent = new Intent();
            intent.putExtra("TicketID", result);
            intent.setClass(this, TicketActivity.class);
            startActivity(intent);
            System.out.println(result);
        }
    }

    //提示系统退出工具
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认是否要退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, "2" is saved under printMotd_yes before LoginActivity opens and this
                // activity finishes.
                PrefUtils.setString(MainActivity.this, "printMotd_yes", "2");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exit(); every other key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        exit();
        return false;
    }

    private void exit() {
        hideProgressDialog();
        // The process exits only if two Back presses come within 2000 ms. For example, a press at
        // 10000 ms warns and stores 10000, and a press at 11500 ms gives 1500 ≤ 2000, so the app
        // finishes and the process exits.
        if (System.currentTimeMillis() - this.exitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
            return;
        }
        finish();
        System.exit(0);
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean dispatchTouchEvent;
        // On a down outside the focused EditText the keyboard is hidden. Other actions go to the
        // window and then onTouchEvent, which matches the default path for non-down events.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is read at touch-down, before the touch can move focus elsewhere.
            View currentFocus = getCurrentFocus();
            if (isShouldHideInput(currentFocus, motionEvent)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        } else {
            // For non-down events, the window gets the event first, and onTouchEvent runs only if
            // the window does not consume it.
            dispatchTouchEvent = getWindow().superDispatchTouchEvent(motionEvent) || onTouchEvent(motionEvent);
        }
        return dispatchTouchEvent;
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen bounds. Views that are not EditTexts always give false.
     */
    public boolean isShouldHideInput(View view, MotionEvent motionEvent) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] leftTop = new int[]{0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = view.getHeight() + top;
        int right = view.getWidth() + left;
        // The bounds are strict. With left 100, top 200, width 300 and height 50, a touch at
        // (150,220) gives false, while (450,220) or exactly x = 100 gives true.
        return !(motionEvent.getX() > left) || !(motionEvent.getX() < right) || !(motionEvent.getY() > top) || !(motionEvent.getY() < bottom);
    }

    @Override
    public void callback(int position) {
        // Both branches do the same thing, so every position closes the confirm dialog.
        if (position == 1) {
            myConfirmDialog.dismiss();
        } else {
            myConfirmDialog.dismiss();
        }
    }

    /*-----显示提示进度框----*/
    public void showProgressDialog(String str) {
        // A new MyLoadingDialog is always built, so the new text is shown. Any existing one is
        // dismissed first, so only one stays on screen.
        if (dialog == null) {
            dialog = new MyLoadingDialog(this, str);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.alpha = 0.9f;
            window.setAttributes(attributes);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        dialog.dismiss();
        dialog = new MyLoadingDialog(this, str);
        dialog.setCancelable(false);
        Window window2 = dialog.getWindow();
        WindowManager.LayoutParams attributes2 = window2.getAttributes();
        attributes2.alpha = 0.9f;
        window2.setAttributes(attributes2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /*-----隐藏提示进度框---------*/
    public void hideProgressDialog() {
        // Safe to call with no dialog or one already hidden, which is why baseHandler and exit()
        // can call it freely.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*-----获取身份证----*/
    @Override
    public void onReadCardSuccess(DicotCardInfo dicotCardInfo) {
        Toast.makeText(MainActivity.this, "身份证信息获取成功！", Toast.LENGTH_LONG);
        System.out.println("姓　　名：" + dicotCardInfo.getName() + "\n" +
                "性　　别：" + dicotCardInfo.getGender() + "\n" +
                "民　　族：" + dicotCardInfo.getEthnic() + "\n" +
                "出生日期：" + dicotCardInfo.getBirthday() + "\n" +
                "有限期限：" + dicotCardInfo.getIssuingDate() + "-" + dicotCardInfo.getExpiryDate() + "\n" +
                "身份证号：" + dicotCardInfo.getNumber() + "\n" +
                "地　　址：" + dicotCardInfo.getAddress() + "\n" +
                "DN码：" + dicotCardInfo.getDn());
        Message message = new Message();
        message.what = 0;
        message.obj = dicotCardInfo;
        // The card goes to baseHandler as what 0, so the request and the dialog work run on the
        // main thread.
        baseHandler.sendMessage(message);
        /** 进入下一次读卡状态*/
        dicotReader.onNextReader();
    }

    /** 读取身份证错误信息,此函数是在子线程中实现*/
    @Override
    public void onReadCardError(int errorCode, String eMsg) {
        System.out.println("i:" + errorCode);
        System.out.println("s:" + eMsg);
        Message message = new Message();
        message.what = errorCode;
        // The empty string marks an error message; only what 0 carries a card in obj.
        message.obj = "";
        baseHandler.sendMessage(message);
        /**  进入下一次读卡状态*/
        dicotReader.onNextReader();
    }
}
