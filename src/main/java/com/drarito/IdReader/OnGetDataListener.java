package com.drarito.IdReader;

/**
 * Called by the native reader core with a result code and the data it read.
 */
public interface OnGetDataListener
{
	void onGetData(int retCode, byte[] retData);
}
