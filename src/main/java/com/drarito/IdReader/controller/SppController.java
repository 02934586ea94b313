/*
 * Wraps an RFCOMM Bluetooth socket to one remote device and provides open, close, a connection
 * check, and blocking byte reads and writes. open connects and caches the socket's two streams,
 * and hasOpen requires all three to exist. read arms a delayed handler message before it blocks;
 * if no data arrives in time, the handler closes the socket so the blocked read ends. Callers call
 * open before read or write, and close afterwards.
 */
package com.drarito.IdReader.controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SppController {
	private static final int MSG_TIMEOUT = 0;
	/**
	 * Read timeout in milliseconds, so a blocked read gets two seconds.
	 */
	private static final long TIMEOUT = 2000;
	/**
	 * Well-known Serial Port Profile service UUID, used to find the RFCOMM channel on the remote
	 * device.
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String TAG = "SppController";

	public static final int BLUETOOTH_DEV_UNKNOWN = -1;
	public static final int BLUETOOTH_DEV_NORMAL = 0;
	public static final int BLUETOOTH_DEV_VC_IDIT02 = 1;

	BluetoothAdapter btAdapt;
	private BluetoothDevice mDevice;
	private String mAddressmac;

	private BluetoothSocket mSocket = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;

	private BluetoothAdapter mAdapter;

	public SppController(BluetoothDevice device) {
		mDevice = device;
	}

	/**
	 * getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
	 */
	public SppController(BluetoothAdapter mBtAdapt, String address) {
		btAdapt = mBtAdapt;
		mAddressmac = address;
		mDevice = mBtAdapt.getRemoteDevice(address);
	}

	// -1 : unknown ; 0:normal device; 1 : vc_idit02
	public int getType() {
		int type = BLUETOOTH_DEV_NORMAL;
		return type;
	}

	/**
	 * Returns true at once when a socket already exists, without checking that it is still
	 * connected. Otherwise it connects, which blocks until it succeeds or throws, and returns
	 * false after tearing down on any failure.
	 */
	@SuppressLint("NewApi")
	public boolean open() {
		boolean openSucc = false;

		if (mSocket == null) {
			try {
				mSocket=mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);

				mSocket.connect();
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();

				if (hasOpen()) {
					openSucc = true;
				}
				else {
					close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				close();
				// close can throw before it reaches the socket, so this makes sure the next open
				// builds a fresh socket.
				mSocket = null;
			}
		} else {
			openSucc = true;
		}

		return openSucc;
	}
	private void connectServer() {
		Log.d(TAG, "Connected,0");
		boolean bp = false;
		if (BluetoothAdapter.getDefaultAdapter().isEnabled() == true) {
			try {
				Log.d(TAG, "Connected,1");
				mAdapter = BluetoothAdapter.getDefaultAdapter();
				 bp = mAdapter.startDiscovery();
					Log.d(TAG, "Connected,2");
					if (true == bp) {
						Log.d(TAG, "Connected,3");
						Log.d(TAG, "Connected,4");
						mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
						 Log.d(TAG, "Connected,6");
						mAdapter.cancelDiscovery(); // 搜索结束
						Log.d(TAG, "Connected,7");
						try {
							//调用Socket的connect()方法去连接远程设备（Server），
							//连接结果或者成功或者抛出异常
							mSocket.connect();
							Log.d(TAG, "成功连接智能电机！");
						} catch (java.io.IOException e) {
							try {
								//如果关闭Socket抛出异常，直接忽略即可
								mSocket.close();
							} catch (java.io.IOException ee) {
								Log.d(TAG, "连接没有建立，无法关闭套接字！");
							}
						}
					}
				}catch (Exception e) {
				Log.d(TAG, "Connection Error:" + e.getLocalizedMessage());
			}
		}
	}
	/**
	 * Closes the input stream, then the output stream, then the socket, clearing each reference so
	 * hasOpen turns false. If one close throws, the later references stay set and the method
	 * returns false.
	 */
	public boolean close() {
		boolean closeSucc = false;

		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}

			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			closeSucc = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return closeSucc;
	}

	public boolean hasOpen() {
		boolean hasOpen = false;

		if (mInputStream != null && mOutputStream != null && mSocket != null) {
			hasOpen = mSocket.isConnected();
		}

		return hasOpen;
	}

	// the socket is closed if the read has not returned within TIMEOUT
	public int read(byte[] recv) {
		int lenOfRecv = 0;

		try {
			// Armed before the blocking read. If it fires first, the socket is closed, the read
			// throws, and the method returns 0. A normal end of stream returns -1.
			mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
			lenOfRecv = mInputStream.read(recv);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cancels a pending timeout so it cannot close the socket during a later call.
		mHandler.removeMessages(MSG_TIMEOUT);
		return lenOfRecv;
	}

	/**
	 * Returns buff.length when the whole buffer was written, and 0 when the write threw.
	 */
	public int write(byte[] buff) {
		int lenOfSend = 0;

		try {
			mOutputStream.write(buff);
			lenOfSend = buff.length;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lenOfSend;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object,
	 * and the timeout runs on that thread. It clears mSocket but not the streams, so hasOpen
	 * reports false afterwards.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				try {
					mSocket.close();
					mSocket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
