/*
 * Checks SppController on Robolectric's Bluetooth shadows. With the adapter on, a link to an
 * address opens, passes bytes both ways and closes; with the adapter off, open fails.
 */
package com.drarito.IdReader.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.galtevik.GateTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

public class SppControllerTest extends GateTestBase {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void linkFromAnAddressOpensWritesReadsAndCloses() throws Exception {
        shadowOf(adapter).setEnabled(true);
        SppController spp = new SppController(adapter, "00:11:22:33:44:55");
        assertTrue(spp.open());
        assertTrue(spp.hasOpen());
        assertEquals(SppController.BLUETOOTH_DEV_NORMAL, spp.getType());
        // The private socket field is read by reflection so that its shadow streams can play the
        // reader's side.
        ShadowBluetoothSocket reader = shadowOf((BluetoothSocket) ReflectionHelpers.getField(spp, "mSocket"));

        assertEquals(3, spp.write(new byte[]{0x10, 0x20, 0x30}));
        byte[] received = new byte[3];
        // Bytes the controller writes arrive in the socket's output sink.
        assertEquals(3, reader.getOutputStreamSink().read(received));
        assertArrayEquals(new byte[]{0x10, 0x20, 0x30}, received);

        // Bytes fed here are what the controller's read returns, filling 2 of the 16-byte buffer.
        reader.getInputStreamFeeder().write(new byte[]{(byte) 0x90, 0x00});
        byte[] answer = new byte[16];
        assertEquals(2, spp.read(answer));
        assertEquals((byte) 0x90, answer[0]);

        assertTrue(spp.close());
        assertFalse(spp.hasOpen());
    }

    @Test
    public void openFailsWhenTheLinkCannotBeMade() {
        // A disabled adapter makes the link fail to open.
        shadowOf(adapter).setEnabled(false);
        SppController spp = new SppController(adapter, "00:11:22:33:44:55");
        assertFalse(spp.open());
        assertFalse(spp.hasOpen());
    }
}
