/*
 * Reads an identity card through a native library over an NFC, Bluetooth or USB controller.
 * handleNfcIntent wraps the NFC-B tag in a controller and starts a ReadCardThread. That thread
 * builds a JSON request describing this phone and calls the native reader. The native side answers
 * through an OnGetDataListener. On success, the bytes become an IdCard decoded from fixed offsets,
 * or a plain string in mode 1. Failures reach OnReadCardListener as a null card or an empty
 * string.
 */
package com.drarito.IdReader.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import com.drarito.IdReader.CardResultListener;
import com.drarito.IdReader.OnGetDataListener;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.controller.NfcController;
import com.drarito.IdReader.controller.SppController;
import com.drarito.IdReader.controller.UsbController;
import com.drarito.IdReader.domain.IdCard;

import java.util.UUID;

public class ReadCardUtils
{
	/**
	 * Runs when the class is first initialized. Every native method below needs this library
	 * loaded.
	 */
	static
	{
		System.loadLibrary("holy-monster");
	}
	
	private ReadCardThread readingThread;
	private OnReadCardListener readListener;
	private CardResultListener cardListener;
	private int resultCode = -999;				// if the result code is always -999, please make sure libholy-monster.so is correctly loaded.
	private Context context = null;

	private String appKey;	
	/**
	 * Passed to the native reader in its reserved argument.
	 */
	private int readerType;
	private int reserved = 0;
	private int mode = 0;	//0: idcard 1: device id
	
	public ReadCardUtils(Context context, String appKey, int readerType)
	{
		this.context = context;
		this.appKey = appKey;
		this.readerType = readerType;
	}

	/**
	 * trans becomes the transId in the request and is trimmed on the reading thread, so it must
	 * not be null. Intents with any action other than ACTION_TECH_DISCOVERED start nothing.
	 */
	public void handleNfcIntent(String trans, final Intent intent, OnReadCardListener listener)
	{
		String ACTION = intent.getAction();	
		// NDEF discovery is not handled
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(ACTION))
		{
		}
		
	        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(ACTION))
	        {
	        	Tag rawTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	        	NfcB nfcB = NfcB.get(rawTag);
	        	NfcController nfcController = new NfcController(nfcB);

	                readingThread = new ReadCardThread(appKey, readerType, trans, nfcController, dataListener);
			// Stored before the thread starts so that results coming back from native code find
			// the listener.
			this.readListener = listener;
			readingThread.start();
	        }
	}

	/**
	 * Routes native results by the outer mode field. Code 0 yields card parsing in mode 0, or the
	 * raw bytes as a string in mode 1. Other codes yield a null card in mode 0, or an empty string
	 * in mode 1.
	 */
	private OnGetDataListener dataListener = new OnGetDataListener() {
		public void onGetData(int retCode, byte[] retData)
		{
			if (retCode == 0)
			{
				if(mode == 0)
				{
					parseCardData(retData);
				}
				else if(mode == 1)
				{
					// new String uses the platform default charset.
					readListener.onFinish(retCode, new String(retData));					
				}
			}
			else
			{
				if (readListener != null)
				{
					if(mode == 0)
					{
						readListener.onFinish(retCode, (IdCard)null);
					}
					else if(mode == 1)
					{
						readListener.onFinish(retCode, "");
					}
				}
			}
		}
	};
	private OnGetDataListener cardDataListener = new OnGetDataListener() {
		@Override
		public void onGetData(int retCode, byte[] retData) {
			if (retCode == 0)
			{
				resultCode = 0;
				cardListener.onResult(resultCode, new String(retData));
			}
			else{
				 if(cardListener!=null)
					 cardListener.onResult(retCode,null);
			}
		}
	};

	/**
	 * Captures its arguments at construction. Only the NFC controller comes from the constructor,
	 * and the other controllers start null.
	 */
	private class ReadCardThread extends Thread
	{
		private String appKey;
		private int readerType;
		private String transId;
		private String alias = "";		// alias name

      private NfcController nfcController = null;
      private SppController sppController = null;
      private UsbController usbController = null;
	    
		/**
		 * Separate from the outer mode field. Only the SPP overload receives this one.
		 */
		private int mode = 0;
		
		private OnGetDataListener dataListener;

		public ReadCardThread(String appKey, int readerType, String trans, NfcController nfc, OnGetDataListener listener){
			this.appKey = appKey;
			this.readerType = readerType;
			this.nfcController = nfc;
			transId = trans;
			this.dataListener = listener;			
		}

		
		public void run()
		{
			// The branch is chosen by the outer mode. Controllers are tried in the order NFC, SPP,
			// USB.
			if(ReadCardUtils.this.mode == 0)
		    {
                if(nfcController != null){
					startReading(appKey, readerType, buildRequestJson(transId, alias), nfcController, dataListener);
                }
                else if(sppController != null){
					startReading(appKey, readerType, buildRequestJson(transId, alias), sppController, mode, dataListener);
                }
                 else if(usbController != null){
                                        startReading(appKey, readerType, buildRequestJson(transId, alias), usbController, dataListener);
				}
              }
		    else if(ReadCardUtils.this.mode == 1)
		    {
				getDeviceId(sppController, dataListener);
		    }

		}
	}

	void parseCardData(byte[] retData)
	{
		if (readListener == null)
		{
			return;
		}

		// Fields sit back to back at fixed offsets. For example, the name covers bytes 9 to 38,
		// gender is byte 39, and the expiry date ends at byte 228. The portrait starts at 265 and
		// the dn at 1296, so retData must reach at least byte 1327.
		IdCard idcard = new IdCard();
		
		// name
		idcard.setName(CardFieldDecoder.decodeText(retData, 9, 30));
		
		// sex
		idcard.setGender(CardFieldDecoder.decodeGender(retData[39]));
		
		// nation
		idcard.setEthnic(CardFieldDecoder.decodeEthnic(CardFieldDecoder.decodeText(retData, 41, 4)));		
		
		// birthday
		idcard.setBirthday(CardFieldDecoder.decodeText(retData, 45, 16));
		
		// address
		idcard.setAddress(CardFieldDecoder.decodeText(retData, 61, 70));
		
		// number
		idcard.setNumber(CardFieldDecoder.decodeText(retData, 131, 36));
		
		// issuing
		idcard.setIssuing(CardFieldDecoder.decodeText(retData, 167, 30));
		
		// issuing date
		idcard.setIssuingDate(CardFieldDecoder.decodeText(retData, 197, 16));
		
		// expiry date
		idcard.setExpiryDate(CardFieldDecoder.decodeText(retData, 213, 16));
		
		// image
		idcard.setPortrait(CardFieldDecoder.decodePortrait(context, retData, 265));		
		
		// dn
		idcard.setDn(CardFieldDecoder.decodeDn(retData, 1296, 32));

		// Set to 0 before notifying, replacing the initial -999.
		resultCode = 0;
		readListener.onFinish(resultCode, idcard);
	}

	// 根据设备信息生成设备ID
	private String buildDeviceSerial() {
		// Builds "35" followed by seven digits, each the length of a Build string modulo 10,
		// giving a 9-character string.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
		String serial = null;
		try {
			// Reads SERIAL by reflection. If the lookup fails, it falls back to the literal
			// "serial".
			serial = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception exception) {
			serial = "serial";
		}
		// The two hashCodes form a 36-character UUID string. Dropping its first 4 characters
		// leaves 32.
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().substring(4, new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().length());
	}


	/**
	 * Values are concatenated into the JSON text exactly as they are.
	 */
	private String buildRequestJson(String trans, String alias)
	{
		StringBuffer jsonBuf = new StringBuffer();
		// The mac value joins the serial with the last 12 characters of the 32-character device
		// id, which substring(20) keeps.
		jsonBuf.append("{\"device\":\"" + Build.MODEL.trim() + "\",")
				.append("\"serial\":\"" + Build.SERIAL.trim() + "\",")
				.append("\"mac\":\"" + Build.SERIAL.trim() + buildDeviceSerial().substring(20) + "\",")
				.append("\"ip\":\"" + IpAddressHelper.getIpAddress() + "\",")
				.append("\"transId\":\"" + trans.trim() + "\",")
				.append("\"alias\":\"" + alias.trim() + "\",")
				.append("\"os\":\"" + Build.VERSION.RELEASE.trim() + "\"}");
		return jsonBuf.toString();
	}
	
	/**
	 * The native entry points are overloaded by controller type, and each reports back through the
	 * callback. run passes readerType as reserved.
	 */
	native void startReading(String appKey, int reserved, String trans, NfcController nfcController, OnGetDataListener callback);

	// mode: 0 for reading card, 1 for device id
       native void startReading(String appKey, int reserved, String trans, SppController sppController, int mode, OnGetDataListener callback);
	/**
	 * Used when the outer mode is 1. It reports the device id bytes through the callback.
	 */
	native void getDeviceId(SppController sppController, OnGetDataListener callback);
	 native void startReading(String appKey, int reserved, String trans, UsbController usbController, OnGetDataListener callback);

}
