/*
 * Drives HolyReader end to end over an NFC-B tag built in the test. A proxy plays the system tag
 * service and answers every transceive with one fixed record or with a failure; the test then
 * waits for the listener and checks either the decoded card or the error code.
 */
package com.drarito.IdReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.drarito.IdReader.domain.IdCard;
import com.galtevik.GateTestBase;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HolyReaderTest extends GateTestBase {
    /**
     * Starts at 99, a code the reader is not expected to give, so a missing callback can't pass as
     * 0 or -1.
     */
    private int code = 99;
    private IdCard card;

    /** Holds a card to the reader whose answer is the given record, or a failed exchange for null. */
    private void read(byte[] answer) throws InterruptedException {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isTagUpToDate":
                            return true;
                        case "transceive":
                            return new TransceiveResult(answer == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, answer);
                        default:
                            // Other methods that return int get 0, because a proxy that returns
                            // null for a primitive result throws; all remaining methods get null.
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        Bundle nfcB = new Bundle();
        // NfcB reads its application data and protocol info from these extras, so the tag needs
        // both.
        nfcB.putByteArray(NfcB.EXTRA_APPDATA, new byte[4]);
        nfcB.putByteArray(NfcB.EXTRA_PROTINFO, new byte[3]);
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B}, new Bundle[]{nfcB}, 1, 0, service);
        // Marks NfcB as the connected technology, so the tag reports itself as connected.
        tag.setConnectedTechnology(TagTechnology.NFC_B);
        CountDownLatch done = new CountDownLatch(1);
        new HolyReader(app, "key", 0).nfcReadCard("URSSP_NFC",
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag), new OnReadCardListener() {
                    @Override
                    public void onFinish(int resultCode, IdCard idCard) {
                        code = resultCode;
                        card = idCard;
                        done.countDown();
                    }

                    @Override
                    public void onFinish(int resultCode, String data) {
                    }
                });
        // The listener may be called on another thread; the ten-second limit fails the test
        // instead of letting it hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void put(byte[] record, int offset, String text) {
        // Encodes in UTF-16LE, the form decodeText reads. Each character takes two bytes, so "2"
        // at offset 39 puts the byte '2' there for decodeGender.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(bytes, 0, record, offset, bytes.length);
    }

    @Test
    public void cardRecordIsDecoded() throws Exception {
        byte[] record = new byte[1328];
        // The trailing spaces are padding that decodeText trims away.
        put(record, 9, "张三          ");
        put(record, 39, "2");
        // Code 05 parses to 5 and picks the fifth ethnic name, 维吾尔.
        put(record, 41, "05");
        put(record, 45, "19900101");
        put(record, 131, "110101199001011234");
        put(record, 197, "20200101");
        put(record, 213, "20400101");
        record[1296] = (byte) 0xA5;
        // These are the dn bytes; the zeros after them make its hex text start with A50F0000.
        record[1297] = 0x0F;
        read(record);
        assertEquals(0, code);
        assertEquals("张三", card.getName());
        assertEquals("女", card.getGender());
        assertEquals("维吾尔", card.getEthnic());
        assertEquals("19900101", card.getBirthday());
        assertEquals("110101199001011234", card.getNumber());
        assertEquals("20200101", card.getIssuingDate());
        assertEquals("20400101", card.getExpiryDate());
        assertTrue(card.getDn().startsWith("A50F0000"));
    }

    @Test
    public void failedCardExchangeGivesMinusOne() throws Exception {
        // A failed exchange must end with -1 and no card.
        read(null);
        assertEquals(-1, code);
        assertNull(card);
    }
}
