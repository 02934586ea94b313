package com.drarito.IdReader.controller;

import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * The card link that the native reader core calls back into.
 */
public class NfcController {
	private NfcB mNfcB;

	public NfcController(NfcB nfcB) {
		mNfcB = nfcB;
	}

	public boolean connect() {
		try {
			if (!mNfcB.isConnected()) {
				mNfcB.connect();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Returns the card's answer, or null when the exchange fails.
	public byte[] transceive(byte[] command) {
		try {
			return mNfcB.transceive(command);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		try {
			mNfcB.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
