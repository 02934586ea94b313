package com.drarito.IdReader;

import android.content.Context;
import android.content.Intent;

import com.drarito.IdReader.utils.ReadCardUtils;

/**
 * Entry point of the reader: reads an ID card from an NFC tag intent.
 */
public class HolyReader
{
	private ReadCardUtils readCardUtils;

	public HolyReader(Context context, String appKey, int readerType)
	{
		readCardUtils = new ReadCardUtils(context, appKey, readerType);
	}

	public void nfcReadCard(String transId, Intent tagIntent, OnReadCardListener listener)
	{
		readCardUtils.handleNfcIntent(transId, tagIntent, listener);
	}
}
