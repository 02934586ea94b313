/*
 * Gets the result of one read: the card, or an error code with a message.
 */
package com.jalnelio.piccreaderid;

public interface OnDicotReadCardListener {
    void onReadCardSuccess(DicotCardInfo dicotCardInfo);

    void onReadCardError(int errorCode, String eMsg);
}
