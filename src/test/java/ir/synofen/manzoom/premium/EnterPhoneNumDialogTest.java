/*
 * Covers the phone-number dialog that a start of the home screen shows, and the steps after it:
 * SMS confirmation for a landline, checks on bad numbers, the mobile paths, the report dialog and
 * the later button. send types into one field, presses btn_no (the send button in both the number
 * dialog and the code dialog) and then settles. Each call therefore leaves the next dialog or
 * toast in place. Requests are read back from log(), whose entries hold the sent query under "q",
 * and PremiumHandler.getIsPremium shows the outcome.
 */
package ir.synofen.manzoom.premium;

import static ir.synofen.manzoom.home.HomeActivityTest.home;
import static ir.synofen.manzoom.home.HomeActivityTest.latest;
import static ir.synofen.manzoom.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import ir.synofen.manzoom.JobTest;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.StubServer;
import ir.synofen.manzoom.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterPhoneNumDialogTest extends JobTest {

    static void send(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.btn_no).performClick();
        settle();
    }

    @Test
    public void theWelcomeAsksForTheNumberAndALandlineIsConfirmedBySms() throws Exception {
        // The stub is given this landline with code 4242, so the code 1111 below is refused and
        // 4242 is accepted.
        StubServer.premium("02188776655", "4242");
        home(null);
        Dialog ask = latest();
        assertTrue(ask instanceof EnterPhoneNumDialog);
        send(ask, R.id.phone, "02188776655");
        assertEquals("02188776655", log("check_number").getJSONObject(0).getJSONObject("q").getString("p"));
        // After a send the number dialog closes, and the confirm dialog, whose title names the
        // number, becomes the latest.
        assertFalse(ask.isShowing());
        Dialog confirm = latest();
        assertTrue(confirm instanceof NumConfirmDialog);
        assertTrue(text(confirm, R.id.title).contains("02188776655"));

        // Going back reopens the number dialog with the number already filled in.
        confirm.findViewById(R.id.back_btn).performClick();
        ask = latest();
        assertEquals("02188776655", ((EditText) ask.findViewById(R.id.phone)).getText().toString());
        send(ask, R.id.phone, "02188776655");
        confirm = latest();
        send(confirm, R.id.num, "1111");
        assertEquals("کد وارد شده نادرست است.", text(latest(), R.id.title));
        assertFalse(PremiumHandler.getIsPremium());
        send(confirm, R.id.num, "4242");
        assertTrue(text(latest(), R.id.title).startsWith("تبریک!"));
        assertFalse(confirm.isShowing());
        assertTrue(PremiumHandler.getIsPremium());
        // Index 1 is the second confirm request; entry 0 holds the refused 1111 attempt.
        JSONObject sent = log("check_number_confirm").getJSONObject(1).getJSONObject("q");
        assertEquals("02188776655", sent.getString("p"));
        assertEquals("4242", sent.getString("c"));

        // The next start asks nothing and the server still knows the subscription.
        Dialog last = latest();
        home(null);
        assertSame(last, latest());
        assertTrue(PremiumHandler.getIsPremium());
    }

    @Test
    public void wrongNumbersAreRefusedAndMobilesGoTheirWays() throws Exception {
        HomeActivity home = home(null);
        Dialog ask = latest();
        // An empty number is answered with a toast, while the length and format errors open their
        // own dialog; the same number dialog takes each following try.
        send(ask, R.id.phone, "");
        assertEquals("لطفا شماره موبایل خود را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        send(ask, R.id.phone, "0912123");
        assertTrue(text(latest(), R.id.title).startsWith("شماره باید 11 رقم باشد."));
        send(ask, R.id.phone, "12345678901");
        assertEquals("شماره شما نامعتبر است.", text(latest(), R.id.title));
        // This number goes straight to the code dialog, while the next one opens a dialog that
        // offers an SMS to a short number.
        send(ask, R.id.phone, "09351234567");
        assertTrue(latest() instanceof NumConfirmDialog);
        latest().findViewById(R.id.back_btn).performClick();
        send(latest(), R.id.phone, "09121234567");
        Dialog mci = latest();
        assertTrue(text(mci, R.id.title).contains("30711411"));
        mci.findViewById(R.id.btn_yes).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("smsto:30711411", sms.getDataString());
        // Pressing yes starts an SMS intent addressed to that number with the body "1".
        assertEquals("1", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aRighTelNumberGoesToTheStoreWhichLeavesItUnpaid() throws Exception {
        home(null);
        Dialog ask = latest();
        // This number takes the store path, which fails here: the toast shows, the number dialog
        // stays open and the user is not premium.
        send(ask, R.id.phone, "09221234567");
        assertEquals("خرید نسخه کامل انجام نشد.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        assertFalse(PremiumHandler.getIsPremium());
    }

    @Test
    public void laterEndsTheWelcomeForGoodAndProblemsCanBeReported() throws Exception {
        home(null);
        Dialog ask = latest();
        ((EditText) ask.findViewById(R.id.phone)).setText("02188776655");
        // report_error opens the report dialog while the number dialog stays behind it; the text
        // typed into its email field reaches the server as "body".
        ask.findViewById(R.id.report_error).performClick();
        Dialog report = latest();
        assertTrue(report instanceof ReportErrorDialog);
        ((EditText) report.findViewById(R.id.email)).setText("کد تایید نمی‌رسد");
        report.findViewById(R.id.btn_yes).performClick();
        settle();
        assertFalse(report.isShowing());
        assertEquals("گزارش شما ارسال شد. ممنون!", ShadowToast.getTextOfLatestToast());
        assertEquals("کد تایید نمی‌رسد", log("send_suggestion").getJSONObject(0).getJSONObject("q").getString("body"));

        // btn_yes on the number dialog is the later button; the next home start opens no dialog,
        // so the choice lasts.
        ask.findViewById(R.id.btn_yes).performClick();
        assertFalse(ask.isShowing());
        Dialog last = latest();
        home(null);
        assertSame(last, latest());
    }
}
