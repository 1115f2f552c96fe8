/*
 * Runs UPIPaymentActivity under Robolectric with a logged-in user and a mock server from
 * PlansActivityTest whose replies come from the answers map, keyed by request path. Fake UPI apps
 * are registered with the package manager, the activity is launched with the plan intent for
 * method pg, and the UPI app's reply is fed back through the chooser it started. The tests cover
 * the offered apps and pay link, server confirmation of a success, the failure and unconfirmed
 * dialogs, and the fallbacks when no allowed app exists.
 */
package com.raltavo.moviess;

import static com.raltavo.moviess.PlansActivityTest.next;
import static com.raltavo.moviess.PlansActivityTest.take;
import static com.raltavo.moviess.PlansActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.raltavo.moviess.Pay.NewPaymentActivity;
import com.raltavo.moviess.Pay.UPIPaymentActivity;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.ui.activities.FinishActivity;
import com.raltavo.moviess.ui.activities.QrPaymentActivity;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentActivityTest {

    /**
     * Package names of the two UPI apps the activity offers, while other installed UPI apps are
     * left out.
     */
    static final String PHONEPE = "com.phonepe.app";
    static final String BHIM = "in.org.npci.upiapp";

    /**
     * A concurrent map, because the server reads it on its own thread while tests change answers.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    MockWebServer server;
    Context ctx;
    PrefManager prf;
    Intent chooser;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        prf = PlansActivityTest.login(ctx);
        server = PlansActivityTest.serve(answers);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    void install(String... packages) throws Exception {
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        for (String p : packages) {
            ComponentName c = new ComponentName(p, p + ".Pay");
            pm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataScheme("upi");
            pm.addIntentFilterForActivity(c, f);
        }
    }

    /** The intent PlansActivity gives for method "pg". */
    Intent intent() {
        return new Intent(ctx, UPIPaymentActivity.class).putExtra("plan", 2).putExtra("name", "Gold")
                .putExtra("price", "199.0").putExtra("upi_id", "shop@upi").putExtra("user_id", "7")
                .putExtra("youtube_link", "https://video").putExtra("flag", "pg");
    }

    /** With a UPI app installed; keeps the chooser opened. */
    UPIPaymentActivity launch() throws Exception {
        install(BHIM);
        UPIPaymentActivity a = Robolectric.buildActivity(UPIPaymentActivity.class, intent()).setup().get();
        // The chooser is kept so answer can route the reply back to the request that started it.
        chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return a;
    }

    /** The UPI app's answer, back through the chooser. */
    void answer(Activity a, int resultCode, String response) {
        // A null response sends no data intent at all, the case where the UPI app reports no
        // status.
        Intent data = response == null ? null : new Intent().putExtra("response", response);
        shadowOf(a).receiveResult(chooser, resultCode, data);
        // Idling runs the work posted from the result handling, such as dialogs and server calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void offersTheUpiPayLinkToTheAllowedUpiAppsOnly() throws Exception {
        // Four apps are installed, but only BHIM and PHONEPE may appear, split between the
        // chooser's main intent and its initial intents.
        install(BHIM, "net.one97.paytm", "com.google.android.apps.nbu.paisa.user", PHONEPE);
        Intent intent = intent().putExtra("merchant_name", "Shop").putExtra("mc", "5411");
        UPIPaymentActivity a = Robolectric.buildActivity(UPIPaymentActivity.class, intent).setup().get();

        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent first = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Set<String> offered = new TreeSet<>(Set.of(first.getPackage()));
        for (Parcelable p : started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            offered.add(((Intent) p).getPackage());
        }
        assertEquals(new TreeSet<>(Set.of(BHIM, PHONEPE)), offered);

        // The link carries the UPI id as pa, a note built from the plan name, the price string
        // unchanged and INR. It also carries a reference with a fixed prefix used for both tr and
        // tid, plus pn and mc from the optional merchant extras.
        Uri link = first.getData();
        assertEquals("upi://pay", link.getScheme() + "://" + link.getHost());
        assertEquals("shop@upi", link.getQueryParameter("pa"));
        assertEquals("Pay for Gold subscription", link.getQueryParameter("tn"));
        assertEquals("199.0", link.getQueryParameter("am"));
        assertEquals("INR", link.getQueryParameter("cu"));
        assertTrue(link.getQueryParameter("tr").startsWith("ZX7"));
        assertEquals(link.getQueryParameter("tr"), link.getQueryParameter("tid"));
        assertEquals("Shop", link.getQueryParameter("pn"));
        assertEquals("5411", link.getQueryParameter("mc"));
    }

    @Test
    public void successIsRecordedOnTheServerAndItsAnswerDecides() throws Exception {
        answers.put("/api/subscription/payg", "{\"code\":402,\"message\":\"Payment not verified\"}");
        UPIPaymentActivity a = launch();
        // Status and txnId are found in either order, as the second payment swaps them.
        answer(a, Activity.RESULT_OK, "txnId=T1&Status=SUCCESS");
        // A 402 still opens the finish screen titled with the server's message. The form body
        // holds user, plan, txnId as reference and type UPI, SUBSCRIBED stays empty and no check
        // follows.
        Intent finish = next(a);
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Payment not verified", finish.getStringExtra("title"));
        assertEquals("user=7&plan=2&reference=T1&type=UPI", take(server, "/api/subscription/payg").getBody().readUtf8());
        assertEquals("", prf.getString("SUBSCRIBED"));
        assertEquals(1, server.getRequestCount());

        // 200: flags set, check retried until the server reports a ticket, pending plan committed.
        new SubscriptionAccessManager(ctx).rememberPendingPlanSelection(2, "Gold", 199, 30);
        answers.put("/api/subscription/payg", "{\"code\":200,\"message\":\"Paid\"}");
        // The check answer holds two bodies joined by '||', first without a ticket and then with
        // one, and the test waits for a second check request.
        answers.put("/api/check", "{\"code\":200,\"values\":[]}||"
                + "{\"code\":200,\"values\":[{\"name\":\"subscription_ticket\",\"value\":\"a.b\"}]}");
        a = launch();
        answer(a, Activity.RESULT_OK, "Status=SUCCESS&txnId=T2");
        waitFor(() -> server.getRequestCount() == 3);
        take(server, "/api/subscription/payg");
        assertTrue(take(server, "/api/check").getPath().endsWith("?version=1&user=7"));
        assertEquals("TRUE", prf.getString("SUBSCRIBED"));
        assertEquals("TRUE", prf.getString("NEW_SUBSCRIBE_ENABLED"));
        // Nothing starts while the first check returns no ticket.
        assertNull(shadowOf(a).getNextStartedActivity());
        waitFor(() -> {
            // Each round advances the main clock 1.3 s so a delayed check retry can fire, until
            // the fourth request arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            return server.getRequestCount() == 4;
        });
        finish = next(a);
        assertEquals("Paid", finish.getStringExtra("title"));
        assertTrue(a.isFinishing());
        // Once the ticket arrives, the pending plan is committed as active. Five more idle seconds
        // bring no further request, so retries have stopped.
        assertEquals(2, new SubscriptionAccessManager(ctx).getCurrentPlanDetails().getPlanId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, server.getRequestCount());

        // FinishActivity shows the message it is handed.
        FinishActivity done = Robolectric.buildActivity(FinishActivity.class, finish).setup().get();
        assertEquals("Paid", ((TextView) done.findViewById(R.id.text_view_finish_title)).getText().toString());
    }

    @Test
    public void failedOrCancelledPaymentsShowTheFailureDialogWithItsCountdown() throws Exception {
        prf.setString("APP_QR_PAYMENT_ENABLED", "TRUE");
        UPIPaymentActivity a = launch();
        answer(a, Activity.RESULT_OK, "Status=FAILURE&txnId=T1");
        // A FAILURE status with QR enabled shows the failure dialog with a 10-second countdown and
        // a QR button.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.upi_failed_message), text(d, R.id.text_view_payment_failed_message));
        assertEquals(ctx.getString(R.string.upi_failed_timer_text, 10), text(d, R.id.text_view_payment_failed_timer));
        assertEquals("Open QR Payment", text(d, R.id.button_payment_failed_alternative));
        // At 5 seconds the timer reads 5 and nothing has started. By 11 seconds the countdown has
        // ended, QR payment opens with the price as a double, and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ctx.getString(R.string.upi_failed_timer_text, 5), text(d, R.id.text_view_payment_failed_timer));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(QrPaymentActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(199.0, qr.getDoubleExtra("price", 0), 0);
        assertTrue(a.isFinishing());

        // Cancelled with no alternative configured: no button, no countdown, no redirect.
        prf.setString("APP_QR_PAYMENT_ENABLED", "FALSE");
        a = launch();
        // A cancel with QR turned off shows the dialog without button or timer, and waiting starts
        // nothing.
        answer(a, Activity.RESULT_CANCELED, "Payment cancelled by user");
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.button_payment_failed_alternative).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.text_view_payment_failed_timer).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Offline, even a success answer is not sent to the server.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = launch();
        answer(a, Activity.RESULT_OK, "Status=SUCCESS&txnId=T1");
        assertEquals(ctx.getString(R.string.upi_failed_message),
                text(ShadowDialog.getLatestDialog(), R.id.text_view_payment_failed_message));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noStatusShowsTheUnconfirmedDialogWithWhatsAppSupport() throws Exception {
        UPIPaymentActivity a = launch();
        // A reply with no data shows the unconfirmed dialog, whose WhatsApp button stays hidden
        // while no support number is set.
        answer(a, Activity.RESULT_CANCELED, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(text(d, R.id.text_view_unconfirmed_message).contains("Whatsapp"));
        assertEquals(View.GONE, d.findViewById(R.id.button_unconfirmed_contact_whatsapp).getVisibility());

        prf.setString("APP_QR_SUPPORT_WHATSAPP", "+91 98765-43210");
        a = launch();
        // A responseCode without Status is still unconfirmed. With a number set, the button opens
        // a link holding only the number's digits and closes the screen.
        answer(a, Activity.RESULT_OK, "txnId=T1&responseCode=00");
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.button_unconfirmed_contact_whatsapp).performClick();
        Intent wa = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        assertTrue(wa.getDataString().startsWith("https://wa.me/919876543210?text="));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAllowedUpiAppsTheAlternativeFromTheSettingsOpens() throws Exception {
        // With only an app outside the allowed pair, a toast appears and a fallback is chosen from
        // settings. NewPaymentActivity wins when APP_GPLAY_ENABLED is TRUE, and it receives price,
        // plan and user id.
        install("net.one97.paytm");
        prf.setString("APP_GPLAY_ENABLED", "TRUE");
        prf.setString("APP_QR_PAYMENT_ENABLED", "TRUE");
        UPIPaymentActivity a = Robolectric.buildActivity(UPIPaymentActivity.class, intent()).setup().get();
        assertEquals(ctx.getString(R.string.upi_no_supported_apps), ShadowToast.getTextOfLatestToast());
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(NewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("199.0", pay.getStringExtra("price"));
        assertEquals(2, pay.getIntExtra("plan", 0));
        assertEquals("7", pay.getStringExtra("user_id"));
        assertTrue(a.isFinishing());

        // Setting "false" sends the fallback to QR payment, and with QR also off a toast says
        // nothing is available and nothing starts.
        prf.setString("APP_GPLAY_ENABLED", "false");
        a = Robolectric.buildActivity(UPIPaymentActivity.class, intent()).setup().get();
        assertEquals(QrPaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        prf.setString("APP_QR_PAYMENT_ENABLED", "");
        a = Robolectric.buildActivity(UPIPaymentActivity.class, intent()).setup().get();
        assertEquals("No alternative payment method available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Missing input: a toast and the screen closes without offering a payment.
        a = Robolectric.buildActivity(UPIPaymentActivity.class, intent().putExtra("upi_id", "")).setup().get();
        assertEquals("Something went wrong... Try again after sometime!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
