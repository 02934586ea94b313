/*
 * Reads identity cards from NFC type B tags for a host Activity, after the device has been
 * verified by an HTTP server. The Activity builds the reader and calls onResume and onPause around
 * foreground dispatch. It then passes each tag Intent to nfcReadCard. That method starts a worker
 * thread, which first posts device details to the verify endpoint once, using Volley, and creates
 * a HolyReader from the reply. It then reads the card. Every outcome is posted as a result code to
 * a Handler, which calls the listener with card info or an error text.
 */
package com.jalnelio.piccreaderid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.domain.IdCard;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DicotReader {
    private HolyReader mHolyReader;
    private Context mContext;
    private String mServerIp;
    private int mServerPort;
    private String mSerialNumber;
    private String mDevicesId;
    /**
     * Sent to the server as device_version, so 1.5 becomes "1.5" through String.valueOf, and
     * returned unchanged by getVersion.
     */
    private double mVersion = 1.5;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mNfcPendingIntent;
    private IntentFilter mTagDetectedIntentFilter;
    private String[][] mTechLists;
    /**
     * Becomes true only after the server answers with status true. onRefreshUrssp and any
     * exception in the worker thread clear it, so the next read verifies again and builds a new
     * HolyReader.
     */
    private Boolean isAthorized = false;
    private Message mMessage;
    private DicotCardInfo mDicotCardInfo;
    /**
     * These codes are the what values posted to handleNFCReaderID. RESULT_DEVICE_NOFIND,
     * RESULT_VERSION_ERROR, RESULT_SUCCESS paired with a null obj aside, and any other code
     * HolyReader returns that the switch does not list, all reach its default branch.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CARD_DISCONNECT = -1;
    public static final int RESULT_NETWORK_TIMEOUT = -2;
    public static final int RESULT_DEVICE_NOFIND = -3;
    public static final int RESULT_VERSION_ERROR = -9;
    public static final int RESULT_NO_ATHORIZED = -7;
    public static final int RESULT_ATHORIZED_ERROR = -8;
    public static final int RESULT_CORE_ERROR = -20;
    public static final int RESULT_INIT_ERROR = -19;
    private OnDicotReadCardListener mListener;
    /**
     * Sent as device_sdk during verification and passed to every HolyReader read. setTesting
     * changes it, so call that before the first nfcReadCard if verification should carry the test
     * value too.
     */
    private String mTransactionId;
    private String mDevicesSN;
    /**
     * Gate that lets only one read run at a time. nfcReadCard sets it, and only onNextReader
     * clears it.
     */
    private Boolean mReadThread = false;

    /**
     * context must be an Activity, because onResume and onPause cast it and the PendingIntent
     * targets its class. The handler field is initialised before this body runs, so a failure here
     * can still report RESULT_INIT_ERROR. Such a failure may leave mNfcAdapter null, and later
     * reads then report RESULT_CORE_ERROR.
     */
    public DicotReader(Context context, String serialNumber, String serverIp, int serverPort, OnDicotReadCardListener listener) {
        try {
            mTransactionId = "URSSP_NFC";
            mContext = context;
            mListener = listener;
            mServerIp = serverIp;
            mServerPort = serverPort;
            mSerialNumber = serialNumber;
            mDevicesSN = getDevicesSN();
            mDevicesId = new DeviceManager().getDeviceId();

            mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
            // FLAG_ACTIVITY_SINGLE_TOP sends a discovered tag to the running instance of the
            // Activity instead of starting a new one. That delivered Intent is what the caller
            // hands to nfcReadCard.
            mNfcPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
        } catch (Exception e) {
            handleNFCReaderID.sendEmptyMessage(RESULT_INIT_ERROR);
        }
    }

    public void setTesting(){
        mTransactionId = "UROVO_TEST";
    }

    /**
     * Call this after each result, success or error, so the next tag is accepted. Until then
     * nfcReadCard ignores every Intent.
     */
    public void onNextReader() {
        mReadThread = false;
    }

    public void onResume() {
        if (mNfcAdapter != null) { // Foreground mode gives the current active application priority for reading scanned tags
            mNfcAdapter.enableForegroundDispatch((Activity) mContext, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists); // must be called in the foreground and on the main thread
        }
    }

    public void onPause() {
        if (mNfcAdapter != null) { // Pauses listening for NFC intent
            mNfcAdapter.disableForegroundDispatch((Activity) mContext);
        }
    }

    /**
     * Returns at once. The result arrives later through the listener on the handler's thread. Null
     * arguments or a missing adapter are reported as RESULT_CORE_ERROR without a thread being
     * started.
     */
    public void nfcReadCard(final Intent mTagIntent) throws Exception {
        if (mListener == null || mTagIntent == null || mNfcAdapter == null) {
            handleNFCReaderID.sendEmptyMessage(RESULT_CORE_ERROR);
            return;
        }

        // A tap that arrives while a read is in progress, or before onNextReader, is dropped with
        // no callback.
        if (mReadThread == false) {
            // 认证并读取
            mReadThread = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAthorized == false) {
                            // 注册并授权
                            String url = String.format("http://%s:%s/device/handler/verify", mServerIp, mServerPort);
                            RequestFuture<String> mFuture = RequestFuture.newFuture();
                            StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, mFuture, mFuture) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> mHashMap = new HashMap();
                                    mHashMap.put("device_genre", "nfc_reader_id");
                                    mHashMap.put("device_cust_code", mSerialNumber);
                                    mHashMap.put("device_id", mDevicesId);
                                    mHashMap.put("device_sn", mDevicesSN);//Device SN
                                    mHashMap.put("device_name", Build.MODEL.trim());//Device Model
                                    mHashMap.put("device_os", Build.VERSION.RELEASE.trim());//Android Version
                                    mHashMap.put("device_version", String.valueOf(mVersion));//Reader Version
                                    mHashMap.put("device_sdk", mTransactionId);
                                    return mHashMap;
                                }
                            };

                            RequestQueue mRequestQueue = Volley.newRequestQueue(mContext);
                            mRequestQueue.add(mStringRequest);
                            // Blocks this worker thread for up to 3000 seconds. The get() on the
                            // next line then returns the result that is already complete. A
                            // network failure, a timeout or a reply that is not JSON is thrown
                            // into the catch below and reported as RESULT_ATHORIZED_ERROR, not
                            // RESULT_NETWORK_TIMEOUT.
                            mFuture.get(3000, TimeUnit.SECONDS);
                            JSONObject mJsonObject = new JSONObject(mFuture.get());

                            // 执行初始化
                            if (mJsonObject.getBoolean("status")) {
                                isAthorized = true;
                                mHolyReader = new HolyReader(mContext, mJsonObject.getJSONObject("data").getString("a"), mJsonObject.getJSONObject("data").getInt("b"));
                            } else {
                                handleNFCReaderID.sendEmptyMessage(RESULT_NO_ATHORIZED);
                                return;
                            }
                        }
                        // Runs only when verification has passed, either now or on an earlier
                        // call. The callback posts through the Handler, so the listener never runs
                        // on this worker thread.
                        mHolyReader.nfcReadCard(mTransactionId, mTagIntent, new OnReadCardListener() {
                            @Override
                            public void onFinish(int resultCode, IdCard idCard) {
                                // A fresh Message is built for each result because sendMessage
                                // hands it over to the message queue.
                                mMessage = new Message();
                                mMessage.what = resultCode;
                                if (resultCode == RESULT_SUCCESS) {
                                    mDicotCardInfo = new DicotCardInfo(idCard);
                                    if (mDicotCardInfo == null) {
                                        mMessage.what = RESULT_CARD_DISCONNECT;
                                    } else {
                                        mMessage.obj = new DicotCardInfo(idCard);
                                    }
                                }
                                handleNFCReaderID.sendMessage(mMessage);
                            }

                            @Override
                            public void onFinish(int i, String s) {

                            }
                        });
                    } catch (Exception e) {
                        isAthorized = false;
                        handleNFCReaderID.sendEmptyMessage(RESULT_ATHORIZED_ERROR);
                    }
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, normally
     * the Activity's main thread. Every listener call therefore runs there.
     */
    private Handler handleNFCReaderID = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESULT_SUCCESS) {
                mListener.onReadCardSuccess((DicotCardInfo) msg.obj);
            } else {
                switch (msg.what) {
                    case RESULT_CARD_DISCONNECT:
                        mListener.onReadCardError(msg.what, "身份证接触不良");
                        break;
                    case RESULT_NO_ATHORIZED:
                    case RESULT_ATHORIZED_ERROR:
                        mListener.onReadCardError(msg.what, "授权失败，请在这里判断是否无网络连接，网络正常请联系身份证识别服务商");
                        break;
                    case RESULT_NETWORK_TIMEOUT:
                        mListener.onReadCardError(msg.what, "网络连接超时");
                        break;
                    case RESULT_CORE_ERROR:
                        mListener.onReadCardError(msg.what, "未获取到NFC数据或接口未实现");
                        break;
                    case RESULT_INIT_ERROR:
                        mListener.onReadCardError(msg.what, "初始化身份证服务失败");
                        break;
                    default:
                        mListener.onReadCardError(msg.what, "未知错误");
                        break;
                }
            }
        }
    };

    /**
     * Forces the next nfcReadCard to post the verify request again and replace mHolyReader.
     */
    public void onRefreshUrssp() {
        isAthorized = false;
    }

    public double getVersion() {
        return this.mVersion;
    }

    /**
     * The pseudo ID is the 36-character UUID string minus its first 4 characters, so 32
     * characters. substring(20) keeps its last 12 characters, which are the final hex group of the
     * UUID, and appends them to the trimmed Build.SERIAL. If the ID were shorter than 21
     * characters, the serial alone would be returned.
     */
    public String getDevicesSN() {
        String uniquePseudeID = getUniquePsuedoID();
        if (uniquePseudeID.length() >= 21)
            return Build.SERIAL.trim() + uniquePseudeID.substring(20);
        else
            return Build.SERIAL.trim();
    }

    /**
     * Each digit is a field's length modulo 10. For example, a BOARD of 12 characters contributes
     * 2, which gives "35" followed by seven digits. The two String hashCodes become the UUID's
     * high and low longs.
     */
    private String getUniquePsuedoID() {
        // Digits derived from the lengths of hardware description fields
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String serial = "";

        try {
            serial = Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().substring(4, new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().length());
        } catch (Exception exception) {
            // Reached only if reflection fails. The fixed text keeps the UUID deterministic for
            // that case.
            serial = "serial";
        }
        // We hash the concatenated string hash code and the serial into a UUID
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().substring(4, new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().length());
    }

    /**
     * Falls back to the wlan0 MAC address only when getting the telephony service or its device ID
     * throws.
     */
    public String getDevicesId(Context mContext) {
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        } catch (Exception Ex) {
            IMEI = getLocalMacAddress();
        }
        return IMEI;
    }

    /**
     * Runs cat on the sysfs address file and takes the first line of its output, trimmed. It
     * returns null if there is no output, and "0x00000001" if the command or the read throws.
     */
    private String getLocalMacAddress() {
        Process pp;
        String str = "";
        String macSerial = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The loop ends after the first non-null line because of the break, or at end of
            // stream when readLine returns null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// get mac address
                    break;
                }
            }
        } catch (Exception ex) {
            macSerial = "0x00000001";
        }
        return macSerial;
    }

    public final static int BLUETOOTH_DEV_NORMAL = 0;
    public final static int BLUETOOTH_DEV_VC_IDIT02 = 1;
}
