/*
 * Exercises the main screen on a handheld with NFC. It covers the ticket field and its Enter key,
 * the entry and exit switch, the day's counters, logging out, double Back to quit, and the licence
 * check on a tapped card. It also covers how a card read is checked with the server that
 * GateTestBase starts and then shown in a confirm dialog; card reads call onReadCardSuccess and
 * onReadCardError directly rather than going through NFC.
 */
package com.galtevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarito.IdReader.domain.IdCard;
import com.galtevik.GateTestBase;
import com.galtevik.R;
import com.galtevik.utils.GloblaConstants;
import com.galtevik.utils.PrefUtils;
import com.galtevik.view.MyConfirmDialog;
import com.jalnelio.piccreaderid.DicotCardInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivityTest extends GateTestBase {

    private static String text(Object screen, int id) {
        // Looks the view up in a dialog or in the main screen; the cast fails if the id does not
        // name a TextView.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((MainActivity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static DicotCardInfo card(String number) {
        IdCard idCard = new IdCard();
        // The dialog is expected to show this name with the space removed.
        idCard.setName("张 三");
        // The number picks the server's answer: a known one is admitted, and all zeros is an
        // unknown ticket.
        idCard.setNumber(number);
        return new DicotCardInfo(idCard);
    }

    /** Reads a card on the main screen and waits for the confirm dialog with the server's answer. */
    private static Dialog readCard(MainActivity main, DicotCardInfo card) throws Exception {
        main.onReadCardSuccess(card);
        // The server's answer comes back asynchronously, so the poll waits until the newest dialog
        // is a confirm dialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is closed with its sure button, and the returned dialog keeps its views for
        // later assertions.
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        return dialog;
    }

    @Test
    public void startAndStopShowAndHideTheTicketField() {
        MainActivity main = mainScreen().get();
        Button button = main.findViewById(R.id.button);
        // Each click toggles between the checking and stopped states, and the ticket field is
        // visible only while checking.
        button.performClick();
        assertEquals("停止检票", button.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.EditText).getVisibility());
        button.performClick();
        assertEquals("开始检票", button.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.EditText).getVisibility());
    }

    @Test
    public void enterOpensTheTicketScreenOnceUntilTheScreenResumes() {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        main.findViewById(R.id.button).performClick();
        EditText field = main.findViewById(R.id.EditText);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // The spaces around the id are trimmed before it is passed on, and the field is emptied.
        field.setText(" T1001 ");
        field.dispatchKeyEvent(enter);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T1001", next.getStringExtra("TicketID"));
        assertEquals("", field.getText().toString());

        field.setText("T1002");
        field.dispatchKeyEvent(enter);
        // A second Enter before the screen resumes opens nothing and leaves T1002 in the field.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Pausing and resuming re-arms Enter, so the held T1002 now goes through.
        controller.pause().resume();
        field.dispatchKeyEvent(enter);
        assertEquals("T1002", shadowOf(main).getNextStartedActivity().getStringExtra("TicketID"));

        controller.pause().resume();
        field.setText("T1003");
        // The keyboard's search action opens the ticket screen just as Enter does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("T1003", shadowOf(main).getNextStartedActivity().getStringExtra("TicketID"));
    }

    @Test
    public void switchSetsEntryAndExit() {
        MainActivity main = mainScreen().get();
        // Exit is the default mode, and each click on the switch flips the mode label.
        assertEquals("离场", text(main, R.id.type));
        main.findViewById(R.id.SwitchView).performClick();
        assertEquals("入场", text(main, R.id.type));
        main.findViewById(R.id.SwitchView).performClick();
        assertEquals("离场", text(main, R.id.type));
    }

    @Test
    public void statisticsShowTodaysCountersAndANewDayResetsThem() {
        // The counters hold for the day stored under time in yyyy-MM-dd form, and today's date
        // keeps them.
        PrefUtils.setString(app, "time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        PrefUtils.setInt(app, "TimeTicket", 3);
        PrefUtils.setInt(app, "EnterThe", 2);
        PrefUtils.setInt(app, "leave", 1);
        ActivityController<MainActivity> controller = mainScreen();
        controller.get().findViewById(R.id.statistical).performClick();
        Dialog statistics = ShadowDialog.getLatestDialog();
        // The statistics dialog shows the total, entries and exits in views whose ids are name,
        // gender and national.
        assertEquals("3", text(statistics, R.id.name));
        assertEquals("2", text(statistics, R.id.gender));
        assertEquals("1", text(statistics, R.id.national));

        // An older stored date makes resume zero all three counters; with -1 as the default, a
        // missing key would pull the sum below zero.
        PrefUtils.setString(app, "time", "2000-01-01");
        controller.pause().resume();
        assertEquals(0, PrefUtils.getInt(app, "TimeTicket", -1) + PrefUtils.getInt(app, "EnterThe", -1) + PrefUtils.getInt(app, "leave", -1));
    }

    @Test
    public void logOutReturnsToTheLoginForm() {
        // Set to 1 first, as after a remembered login, so the test shows that logging out changes
        // it.
        PrefUtils.setString(app, GloblaConstants.PRINTMOTD_YES, "1");
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.tv_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", PrefUtils.getString(app, GloblaConstants.PRINTMOTD_YES, ""));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built from the intent the main screen started; with the flag now 2, the form must be
        // shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.etUsername.isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        MainActivity main = mainScreen().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only warns with a toast; a second one within two seconds calls
        // System.exit.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // This security manager turns System.exit into a SecurityException so the JVM keeps
        // running; checkPermission is left empty so nothing else is blocked, and the manager is
        // removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> main.dispatchKeyEvent(back));
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappedCardStopsAtTheLicenceCheck() throws Exception {
        ActivityController<MainActivity> controller = mainScreen();
        Intent tap = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        // A tap intent with no tag is enough to reach the licence check, and the server's default
        // answer yields 未授权！.
        controller.newIntent(tap);
        waitFor(() -> "未授权！".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server closed, the request fails and the toast reports the licence error
        // instead.
        server.close();
        controller.newIntent(tap);
        waitFor(() -> toast().startsWith("授权错误"));
    }

    @Test
    public void cardEntryAndExitAreCheckedAndCountedButNotARefusal() throws Exception {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.SwitchView).performClick();
        Dialog entry = readCard(main, card("110101199001011234"));
        TextView prompt = entry.findViewById(R.id.prompt);
        assertEquals("欢迎入园", prompt.getText().toString());
        // An admitted card gets a green prompt and adds one entry.
        assertEquals(main.getResources().getColor(R.color.green), prompt.getCurrentTextColor());
        assertEquals("张三", text(entry, R.id.name));
        assertEquals(1, PrefUtils.getInt(app, "EnterThe", 0));

        // The same dialog is reused, so the prompt taken from the first one shows this answer; an
        // unknown number turns it red and is not counted.
        readCard(main, card("000000000000000000"));
        assertEquals("票号不存在", prompt.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red), prompt.getCurrentTextColor());
        assertEquals(1, PrefUtils.getInt(app, "EnterThe", 0));

        main.findViewById(R.id.SwitchView).performClick();
        readCard(main, card("110101199001011234"));
        // Back in exit mode, the same card is counted as an exit.
        assertEquals("离场登记成功", prompt.getText().toString());
        assertEquals(1, PrefUtils.getInt(app, "leave", 0));
    }

    @Test
    public void aCardWithoutANameOrAShortReplyStillShowsTheCheck() throws Exception {
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.SwitchView).performClick();
        IdCard nameless = new IdCard();
        nameless.setNumber("440301198512125678");
        Dialog entry = readCard(main, new DicotCardInfo(nameless));
        // A card with no name shows empty text rather than null.
        assertEquals("", text(entry, R.id.name));
        assertEquals("欢迎入园", text(entry, R.id.prompt));

        // From here on every reply is false,系统繁忙, and the prompt shows the text after the comma.
        answerEveryRequestWith("false,系统繁忙");
        readCard(main, card("110101199001011234"));
        assertEquals("系统繁忙", text(entry, R.id.prompt));
    }

    @Test
    public void everyReadErrorShowsItsToast() {
        MainActivity main = mainScreen().get();
        int[] codes = {-8, -7, -2, -1, -3};
        // Codes -2 and -1 share one toast, and -3 falls to the unknown-error text.
        String[] toasts = {"授权错误，请在这里判断是否无网络连接，网络正常请联系身份证识别服务商！", "未授权！", "身份证接触不良", "身份证接触不良", "未知错误！"};
        for (int i = 0; i < codes.length; i++) {
            main.onReadCardError(codes[i], "");
            // Idling the main looper runs any posted toast before each check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], toast());
        }
    }
}
