package com.drarito.IdReader;

import com.drarito.IdReader.domain.IdCard;

/**
 * Receives the outcome of a read: a card (reading mode) or the raw text (device id mode).
 */
public interface OnReadCardListener
{
	void onFinish(int resultCode, IdCard idCard);

	void onFinish(int resultCode, String data);
}
