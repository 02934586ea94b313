/*
 * Callback interface that receives a result code and string data from a card read.
 */
package com.drarito.IdReader;

public interface CardResultListener
{
	void onResult(int retCode, String retData);
}
