package com.drarito.IdReader.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * This class could help to handle the USB attach/detach event easily.
 */
public class UsbDeviceWatcher
{
	private final String	attachAction = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	private final String	detachAction = "android.hardware.usb.action.USB_DEVICE_DETACHED";

	private OnUsbStateChangedListener listener;
	private UsbManager usbManager;						// this object is used to request USB permission
	private PendingIntent permissionIntent;		// the intent to launch when the permission result comes back
	private UsbDevice attachedDevice;					// the attached device which this application wants to communicate with
	private final UsbEventReceiver receiver;	// watch the USB attach/detach event
	private Context context;

	public UsbDeviceWatcher(Context context)
	{
		this.context = context;
		usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);
		// onReceive matches this same custom action, so the two strings must stay equal.
		permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.android.holyreader.DEVICE_PERMISSION"), 0);

		// Broadcast Receiver to watch the USB attach/detach and user's permission event
		receiver = new UsbEventReceiver();
	}

	// start watching: the listener hears of the reader's attach and detach, and of one already attached
	public void startWatching(OnUsbStateChangedListener listener)
	{
		this.listener = listener;
		IntentFilter filter = new IntentFilter(attachAction);
		filter.addAction(detachAction);
		filter.addAction("com.android.holyreader.DEVICE_PERMISSION");
		context.registerReceiver(receiver, filter);
		scanForDevices();
	}

	public void stopWatching()
	{
		context.unregisterReceiver(receiver);
	}

	// scan all the USB devices. If the device matches Vendor ID and Product ID, request the USB permission
	private void scanForDevices()
	{
		// Only devices matching both IDs are handled. Each match that already has permission
		// replaces attachedDevice and notifies the listener again.
		for (UsbDevice device : usbManager.getDeviceList().values())
		{
			if ((device.getVendorId() == 38259) 
			 && (device.getProductId() == 18486))
			{
				// if the permission is already got, notify the listener
				if (usbManager.hasPermission(device))
				{
					attachedDevice = device;
					listener.onAttachedDevice(attachedDevice);
				}
				else
				{
					// The answer arrives later as the permission broadcast, which UsbEventReceiver
					// handles.
					usbManager.requestPermission(device, permissionIntent);
				}
			}
		}
	}
    
    private class UsbEventReceiver extends BroadcastReceiver
    {
				@Override
				public void onReceive(Context context, Intent intent)
				{
					final String action = intent.getAction();

					// USB attach event
					if (attachAction.equals(action))
					{
						// Any attach rescans every device instead of reading the device from the
						// intent.
						scanForDevices();
					}

					// USB detach event
					else if (detachAction.equals(action))
					{
						// Fires for any detached USB device, not only the matched one, and
						// attachedDevice keeps its value.
						listener.onDetachedDevice();
					}

					// User's permission got event
					else if ("com.android.holyreader.DEVICE_PERMISSION".equals(action))
					{
						// get USB permission
						boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

						// A denied request sends nothing to the listener.
						if (hasPermission)
						{
							attachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
							if (attachedDevice != null)
							{
								listener.onAttachedDevice(attachedDevice);
							}
						}
					}
				}
    }
}
