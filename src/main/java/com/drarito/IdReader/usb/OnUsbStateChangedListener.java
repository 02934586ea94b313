/*
 * Receives the reader's attach, with its device, and its detach.
 */
package com.drarito.IdReader.usb;

import android.hardware.usb.UsbDevice;

public interface OnUsbStateChangedListener
{
	void onAttachedDevice(UsbDevice device);

	void onDetachedDevice();
}
