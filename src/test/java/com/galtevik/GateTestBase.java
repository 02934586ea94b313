package com.galtevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.galtevik.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Every test runs with the stand-in server on the port that the proxy setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class GateTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = new StandInServer(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    /** In the stand-in's place, one that gives every request the same body. */
    protected void answerEveryRequestWith(String body) throws Exception {
        server.close();
        for (int i = 0; ; i++) {
            try {
                server = new StandInServer(Integer.getInteger("http.proxyPort")) {
                    @Override
                    protected String answer(String path, Map<String, String> params) {
                        return body;
                    }
                };
                return;
            } catch (BindException stillInUse) {
                if (i == 100) {
                    throw stillInUse;
                }
                Thread.sleep(20);
            }
        }
    }

    /** Runs the main looper and its clock, giving real threads time, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The main screen on a handheld with NFC: the feature, and the adapter switched on. */
    protected ActivityController<MainActivity> mainScreen() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
