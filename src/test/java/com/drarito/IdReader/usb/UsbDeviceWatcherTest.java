/*
 * Checks that UsbDeviceWatcher reports attach and detach to its listener only for the device with
 * vendor id 38259, and only once USB permission for it is held. It uses Robolectric's USB manager
 * shadow and real broadcasts.
 */
package com.drarito.IdReader.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.galtevik.GateTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowUsbManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class UsbDeviceWatcherTest extends GateTestBase {
    private final List<String> events = new ArrayList<>();
    /**
     * Field initialisers run after the base class has set app, so the system service can be
     * fetched here.
     */
    private final ShadowUsbManager usb = shadowOf((UsbManager) app.getSystemService(UsbManager.class));

    private final OnUsbStateChangedListener listener = new OnUsbStateChangedListener() {
        @Override
        public void onAttachedDevice(UsbDevice device) {
            events.add("attached " + device.getDeviceName());
        }

        @Override
        public void onDetachedDevice() {
            events.add("detached");
        }
    };

    private static UsbDevice device(String name, int vendorId) {
        // UsbDevice.Builder needs a serial reader to build a device; this proxy answers every call
        // with null.
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[]{IUsbSerialReader.class}, (proxy, method, args) -> null);
        return new UsbDevice.Builder(name, vendorId, 18486, 0, 0, 0, null, null, "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(serial);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheReaderAttachedWithPermissionAndItsDetach() {
        new UsbDeviceWatcher(app).startWatching(listener);
        // Both devices hold permission, yet only the one with id 38259 must be reported.
        usb.addOrUpdateUsbDevice(device("other", 1234), true);
        usb.addOrUpdateUsbDevice(device("reader", 38259), true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(List.of("attached reader"), events);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertEquals(List.of("attached reader", "detached"), events);
    }

    @Test
    public void readerWithoutPermissionIsReportedOnlyOnceGranted() {
        // The reader is present before watching starts but lacks permission, so nothing is
        // reported yet.
        UsbDevice reader = device("reader", 38259);
        usb.addOrUpdateUsbDevice(reader, false);
        new UsbDeviceWatcher(app).startWatching(listener);
        Intent answer = new Intent("com.android.holyreader.DEVICE_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, reader);
        // The same intent is reused; the second putExtra replaces the granted flag, so only the
        // true answer leads to an attach.
        broadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertEquals(List.of(), events);
        broadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertEquals(List.of("attached reader"), events);
    }
}
