/*
 * Robolectric tests that launch TicketActivity with a "TicketID" extra and check what it shows:
 * the result line and its colour, the message text, and the "TimeTicket" counter in preferences.
 * Each check waits for the condition line to be filled before reading it. The tests also follow
 * the intents the screen starts: a web view for link tickets, and the scanner for the next ticket.
 */
package com.galtevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtevik.GateTestBase;
import com.galtevik.R;
import com.galtevik.utils.PrefUtils;

import io.github.xudaojie.qrcodelib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TicketActivityTest extends GateTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the check is already under
     * way when the screen is returned, though its answer may not have arrived yet.
     */
    private TicketActivity check(String ticketId) {
        Intent intent = new Intent(app, TicketActivity.class).putExtra("TicketID", ticketId);
        return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
    }

    private static TextView view(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /** Waits for the check's outcome and returns its condition line. */
    private static TextView outcome(Activity screen) throws Exception {
        // The condition line stays empty until the check's answer arrives, so reading it any
        // earlier would see an empty string.
        waitFor(() -> view(screen, R.id.condition).length() > 0);
        return view(screen, R.id.condition);
    }

    @Test
    public void soldTicketPassesOnceAndIsCounted() throws Exception {
        TicketActivity first = check("T1001");
        assertEquals("检票成功", outcome(first).getText().toString());
        assertEquals(Color.GREEN, outcome(first).getCurrentTextColor());
        assertEquals("欢迎入园", view(first, R.id.content).getText().toString());
        // The first pass of T1001 brings the counter to 1; the repeated check below is refused and
        // leaves it at 1, so only a ticket that passes adds to the count.
        assertEquals(1, PrefUtils.getInt(app, "TimeTicket", 0));

        TicketActivity again = check("T1001");
        assertEquals("检票失败", outcome(again).getText().toString());
        assertEquals(Color.RED, outcome(again).getCurrentTextColor());
        assertEquals("该票已检过", view(again, R.id.content).getText().toString());
        assertEquals(1, PrefUtils.getInt(app, "TimeTicket", 0));
    }

    @Test
    public void aShortReplyShowsItsLastPart() throws Exception {
        // A reply with two comma-separated parts puts its last part, 系统繁忙, in the content line.
        answerEveryRequestWith("false,系统繁忙");
        TicketActivity screen = check("T1001");
        assertEquals("检票失败", outcome(screen).getText().toString());
        assertEquals("系统繁忙", view(screen, R.id.content).getText().toString());
    }

    @Test
    public void webLinkTicketOpensInTheWebView() {
        String link = "http://cx.ticketvendor.example:9090/t?id=42";
        // A link is not checked as a ticket: the screen starts another activity and hands it the
        // link unchanged under the same "TicketID" extra.
        Intent next = shadowOf(check(link)).getNextStartedActivity();
        assertEquals(link, next.getStringExtra("TicketID"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // WebViewActivity's page is taken as the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void continueScansTheNextTicketAndReturnCloses() throws Exception {
        TicketActivity screen = check("T1001");
        outcome(screen);
        screen.findViewById(R.id.btn_continue).performClick();
        // Continue starts the scanner for a result; feeding back RESULT_OK with "result" T1002
        // makes the same screen run a new check, which raises the counter from 1 to 2.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "T1002"));
        assertEquals("检票成功", outcome(screen).getText().toString());
        assertEquals(2, PrefUtils.getInt(app, "TimeTicket", 0));

        screen.findViewById(R.id.btn_return).performClick();
        assertTrue(screen.isFinishing());
        TicketActivity other = check("T1003");
        // The left icon in the title bar closes the screen just as the return button does.
        other.findViewById(R.id.ivLeft).performClick();
        assertTrue(other.isFinishing());
    }
}
