/*
 * Receives a dialog's button choice: 1 for confirm, 0 for cancel.
 */
package com.galtevik.view;

public interface Callback {
	void  callback(int i);
}
