/*
 * Tests the plan picker screen against its own MockWebServer, whose dispatcher follows the answers
 * map. Each launch requests /api/upi and then /api/plans, waits until the plans layout is visible,
 * and lays out the recycler to read the plan cards. Tapping a card and then the select control
 * starts the payment screen named by the "method" extra, passing the plan's id, name and price.
 * Intents marked by IptvAccessGateHelper or CastAccessGateHelper narrow the list to a required
 * plan; the IPTV mark also arms the saved channel's resume once the pending plan is committed. The
 * PayPal test feeds a built confirmation to onActivityResult and checks how the server's code sets
 * the subscription prefs.
 */
package com.raltavo.moviess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.raltavo.moviess.Pay.MultiGatewayPaymentActivity;
import com.raltavo.moviess.Pay.NewPaymentActivity;
import com.raltavo.moviess.Pay.UPIPaymentActivity;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.CastAccessGateHelper;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.ui.activities.CashActivity;
import com.raltavo.moviess.ui.activities.FinishActivity;
import com.raltavo.moviess.ui.activities.PlansActivity;
import com.raltavo.moviess.ui.activities.QrPaymentActivity;
import com.raltavo.moviess.ui.activities.StripeActivity;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PlansActivityTest {

    /**
     * Ids 1 to 4 are priced 99, 199, 249 and 49, so price order differs from id order; the cast
     * test relies on that.
     */
    static final String PLANS = "[{\"id\":1,\"title\":\"Basic\",\"price\":99,\"duration\":30},"
            + "{\"id\":2,\"title\":\"Gold\",\"price\":199,\"duration\":30},"
            + "{\"id\":3,\"title\":\"Max\",\"price\":249,\"duration\":90},"
            + "{\"id\":4,\"title\":\"Lite\",\"price\":49,\"duration\":7}]";

    MockWebServer server;
    /**
     * Concurrent because the dispatcher runs on the server's thread and rewrites entries while the
     * test thread also writes them.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    Context ctx;
    PrefManager prf;

    /** Path -> JSON body; "A||B": A once, then B; absent or "500": HTTP 500; "DROP": no answer. */
    static MockWebServer serve(Map<String, String> answers) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The query string is dropped before lookup, so "/api/plans?x=1" reads the
                // "/api/plans" entry.
                String path = r.getPath().replaceFirst("\\?.*", "");
                String body = answers.getOrDefault(path, "500");
                // "||" splits a one-shot answer from the rest, e.g. "X||Y||Z" serves X and stores
                // "Y||Z", then serves Y and stores "Z", then keeps serving Z.
                int more = body.indexOf("||");
                if (more >= 0) {
                    answers.put(path, body.substring(more + 2));
                    body = body.substring(0, more);
                }
                // The connection is cut after the request is read, so the client gets an I/O
                // failure and no response.
                if (body.equals("DROP")) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                // Any other body, including the text "null", is served with status 200.
                return body.equals("500") ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty(apiClient.API_URL_SETTING, server.url("/api/").toString());
        return server;
    }

    /**
     * Stores user 7 with key tok as logged in, and INR as the currency that price labels append.
     */
    static PrefManager login(Context ctx) {
        PrefManager prf = new PrefManager(ctx);
        prf.setString("ID_USER", "7");
        prf.setString("TOKEN_USER", "tok");
        prf.setString("LOGGED", "TRUE");
        prf.setString("APP_CURRENCY", "INR");
        return prf;
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        prf = login(ctx);
        // The first UPI link is handed on as upi_id and the second as youtube_link.
        answers.put("/api/upi", "{\"response\":[{\"link\":\"shop@upi\"},{\"link\":\"https://video\"}]}");
        answers.put("/api/plans", PLANS);
        // The map is filled before the server starts; tests may change it later, since the
        // dispatcher reads it on every request.
        server = serve(answers);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The condition is checked before the first idle, so one that is already true costs no sleep.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 250 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * Polls for starts that follow a background response; the array keeps the popped intent, which
     * a second read would no longer return.
     */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Drains recorded requests until one starts with path, since the screen's own requests arrive
     * first; a 5-second timeout gives null and fails with the path as the message.
     */
    static RecordedRequest take(MockWebServer server, String path) throws InterruptedException {
        RecordedRequest r;
        do {
            r = server.takeRequest(5, TimeUnit.SECONDS);
        } while (r != null && !r.getPath().startsWith(path));
        assertNotNull(path, r);
        return r;
    }

    Intent intent(String method) {
        return new Intent(ctx, PlansActivity.class).putExtra("method", method);
    }

    /**
     * The failure test shows this layout stays hidden when plans fail, so launch is only for
     * successful loads.
     */
    PlansActivity launch(Intent intent) throws InterruptedException {
        PlansActivity a = Robolectric.buildActivity(PlansActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.relative_layout_plans).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * An exact 1080 by 2400 layout binds all four cards; each child must be a CardView.
     */
    static List<CardView> cards(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view_plans);
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(2400, EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        shadowOf(Looper.getMainLooper()).idle();
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) cards.add((CardView) rv.getChildAt(i));
        return cards;
    }

    static String title(CardView c) {
        return ((TextView) c.findViewById(R.id.text_view_plan_title)).getText().toString();
    }

    /**
     * Selected cards use colorAccent, other cards dark_gray.
     */
    int color(CardView c) {
        return c.getCardBackgroundColor().getDefaultColor();
    }

    int accent() {
        return ctx.getResources().getColor(R.color.colorAccent);
    }

    void select(Activity a) {
        a.findViewById(R.id.relative_layout_select_plan).performClick();
    }

    /**
     * Saves channel 5 with required plan 2, so each test can see whether a resume for it gets
     * armed.
     */
    void savePendingChannel() {
        IptvAccessGateHelper.savePendingIptvPlayback(new IptvAccessGateHelper.ContextWrapper(ctx),
                5, "News", "", "", false, 2, "Gold", "199", "");
    }

    @Test
    public void upiDetailsThenPlansAndSelectHandsTheTappedPlanToUpiPayment() throws Exception {
        savePendingChannel();
        PlansActivity a = launch(intent("pg"));
        // takeRequest without a timeout blocks until a request arrives; UPI details come before
        // plans.
        assertEquals("/api/upi", server.takeRequest().getPath());
        assertEquals("/api/plans", server.takeRequest().getPath());
        List<CardView> cards = cards(a);
        assertEquals(4, cards.size());
        assertEquals("Gold", title(cards.get(1)));
        // The price is shown as a double followed by the currency: 199 becomes "199.0 INR".
        assertEquals("199.0 INR", ((TextView) cards.get(1).findViewById(R.id.text_view_plan_price)).getText().toString());

        // With no card tapped, select only toasts select_plan and starts nothing.
        select(a);
        assertEquals(ctx.getString(R.string.select_plan), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The tap re-renders the list, so the cards are read again before their colors are
        // checked.
        cards.get(1).performClick();
        cards = cards(a);
        assertEquals(accent(), color(cards.get(1)));
        assertEquals(ctx.getResources().getColor(R.color.dark_gray), color(cards.get(0)));
        select(a);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(UPIPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("plan", 0));
        assertEquals("Gold", pay.getStringExtra("name"));
        assertEquals("199.0", pay.getStringExtra("price"));
        assertEquals("shop@upi", pay.getStringExtra("upi_id"));
        assertEquals("https://video", pay.getStringExtra("youtube_link"));
        assertEquals("7", pay.getStringExtra("user_id"));
        // The plans screen finishes once the payment screen has started.
        assertTrue(a.isFinishing());

        // The pending plan is the tapped one; outside the IPTV flow no channel resume is armed.
        SubscriptionAccessManager access = new SubscriptionAccessManager(ctx);
        access.commitPendingPlanAsActive();
        assertEquals(2, access.getCurrentPlanDetails().getPlanId());
        // Access is granted first, so the null below can only come from the missing arm.
        prf.setString("SUBSCRIBED", "TRUE");
        assertNull(IptvAccessGateHelper.takeResumeIntent(ctx));
    }

    @Test
    public void eachMethodShowsItsLabelAndOpensItsScreenWithThePriceTypeItReads() throws Exception {
        // Rows are method code, expected screen, label and price extra: gp and im pass the price
        // as a String, while cc, qr and cash pass a double.
        Object[][] cases = {
                {"gp", NewPaymentActivity.class, "UPI Payment", "249.0"},
                {"cc", StripeActivity.class, "Credit card", 249.0},
                {"im", MultiGatewayPaymentActivity.class, "Multi Payment Gateway", "249.0"},
                {"qr", QrPaymentActivity.class, "QR Payment", 249.0},
                {"cash", CashActivity.class, "Online Payment", 249.0},
        };
        for (Object[] c : cases) {
            PlansActivity a = launch(intent((String) c[0]));
            assertEquals(c[2], ((TextView) a.findViewById(R.id.text_view_activity_plans_method)).getText().toString());
            // Card 2 is Max: id 3, price 249.
            cards(a).get(2).performClick();
            select(a);
            Intent pay = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), pay.getComponent().getClassName());
            assertEquals(3, pay.getIntExtra("plan", 0));
            assertEquals("Max", pay.getStringExtra("name"));
            // get returns the boxed value, so the String "249.0" and the double 249.0 are not
            // equal, which separates the price types.
            assertEquals((String) c[0], c[3], pay.getExtras().get("price"));
        }
    }

    @Test
    public void iptvGateKeepsOnlyTheRequiredPlanSelectsItAndArmsTheResume() throws Exception {
        savePendingChannel();
        Intent intent = intent("qr");
        // Required plan 2 at 199 with no message, so the screen builds its own notice from name,
        // price and currency.
        IptvAccessGateHelper.putRequiredPlanExtras(intent, 2, "Gold", "199", "");
        PlansActivity a = launch(intent);
        assertTrue(ShadowToast.showedToast("Required plan: Gold (199 INR)"));
        List<CardView> cards = cards(a);
        // Only the required plan is kept and it starts selected, so select works without a tap.
        assertEquals(1, cards.size());
        assertEquals("Gold", title(cards.get(0)));
        assertEquals(accent(), color(cards.get(0)));
        select(a);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("plan", 0));
        prf.setString("SUBSCRIBED", "TRUE");
        // With required plan extras on the intent the commit arms the resume, whereas in the pg
        // test it stays null.
        new SubscriptionAccessManager(ctx).commitPendingPlanAsActive();
        assertNotNull(IptvAccessGateHelper.takeResumeIntent(ctx));

        // The access message is the notice; a required plan the server lacks leaves nothing chosen.
        intent = intent("qr");
        // Id 9 matches no served plan even though a Gold plan exists as id 2, so the match is by
        // id and nothing gets selected.
        IptvAccessGateHelper.putRequiredPlanExtras(intent, 9, "Gold", "", "Gold unlocks IPTV");
        a = launch(intent);
        assertTrue(ShadowToast.showedToast("Gold unlocks IPTV"));
        // showedToast searches every toast shown, so both notices can be checked in any order.
        assertTrue(ShadowToast.showedToast("Required IPTV plan is not available right now."));
        select(a);
        assertEquals(ctx.getString(R.string.select_plan), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void castGateKeepsTheRequiredIdAndPlansPricedAtOrAboveIt() throws Exception {
        Intent intent = intent("cc");
        // Required id 4 (Lite, 49) with price 199 keeps plans priced 199 or more plus id 4, in
        // served order: Gold, Max, Lite. Basic at 99 is dropped and no card is preselected.
        CastAccessGateHelper.putRequiredPlanExtras(intent, 4, "Gold", "199", "");
        PlansActivity a = launch(intent);
        assertTrue(ShadowToast.showedToast("Cast required plan: Gold (199 INR) or higher"));
        List<String> titles = new ArrayList<>();
        for (CardView c : cards(a)) {
            titles.add(title(c));
            assertNotEquals(accent(), color(c));
        }
        assertEquals(List.of("Gold", "Max", "Lite"), titles);

        intent = intent("cc");
        // With no price only the required id is kept, and as the only card it starts selected.
        CastAccessGateHelper.putRequiredPlanExtras(intent, 1, "Basic", "", "Cast needs Basic");
        a = launch(intent);
        assertTrue(ShadowToast.showedToast("Cast needs Basic"));
        List<CardView> cards = cards(a);
        assertEquals(1, cards.size());
        assertEquals(accent(), color(cards.get(0)));
        select(a);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(StripeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("plan", 0));
    }

    @Test
    public void failedPlanLoadsHideTheLoader() throws Exception {
        // Three kinds of failure: HTTP 500, a literal null body, and a dropped connection.
        for (String answer : new String[]{"500", "null", "DROP"}) {
            answers.put("/api/plans", answer);
            int before = server.getRequestCount();
            PlansActivity a = Robolectric.buildActivity(PlansActivity.class, intent("cc")).setup().get();
            // Waits until both the UPI and plans requests have reached the server, so the loader
            // is not checked before loading starts.
            waitFor(() -> server.getRequestCount() >= before + 2);
            waitFor(() -> a.findViewById(R.id.relative_layout_loading).getVisibility() == View.GONE);
            // The answer is the assertion message; the plans stay hidden while the loader goes
            // away.
            assertEquals(answer, View.GONE, a.findViewById(R.id.relative_layout_plans).getVisibility());
        }
    }

    /** What the SDK's payment screen hands back; the SDK builds it with constructors of its own. */
    static PaymentConfirmation payPalConfirmation(String paymentId) throws Exception {
        // getDeclaredConstructor with setAccessible reaches the constructors even when they are
        // not public.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        proof.setAccessible(true);
        confirmation.setAccessible(true);
        // The proof's second argument is the payment id, which the app sends to the server as
        // transaction.
        return confirmation.newInstance("live", new PayPalPayment(BigDecimal.ONE, "INR", "Gold", "sale"),
                proof.newInstance("approved", paymentId, "2026-12-16T00:00:00Z", "sale", "TX-1"));
    }

    @Test
    public void payPalResultIsSentToTheServerAndItsAnswerDecides() throws Exception {
        // Code 402 counts as a refusal: its message is toasted and nothing starts.
        answers.put("/api/subscription/paypal", "{\"code\":402,\"message\":\"Unpaid\"}");
        PlansActivity a = launch(intent("pp"));
        assertEquals("PayPal", ((TextView) a.findViewById(R.id.text_view_activity_plans_method)).getText().toString());
        cards(a).get(1).performClick();
        select(a); // remembers the pending plan

        // A cancelled result only toasts "Cancel" and sends no request.
        a.onActivityResult(7777, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());

        Intent data = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
                payPalConfirmation("PAY-1"));
        a.onActivityResult(7777, Activity.RESULT_OK, data);
        // The form body carries user, key, the confirmation's payment id and the pending plan 2.
        assertEquals("user=7&key=tok&transaction=PAY-1&plan=2",
                take(server, "/api/subscription/paypal").getBody().readUtf8());
        // The server's answer arrives on a background thread, so the test polls for the toast.
        waitFor(() -> "Unpaid".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // 201 opens FinishActivity with the server message but records no subscription, and the
        // plan id stays 0.
        answers.put("/api/subscription/paypal", "{\"code\":201,\"message\":\"Under review\"}");
        a.onActivityResult(7777, Activity.RESULT_OK, data);
        Intent finish = next(a);
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Under review", finish.getStringExtra("title"));
        assertEquals("", prf.getString("NEW_SUBSCRIBE_ENABLED"));
        assertEquals(0, new SubscriptionAccessManager(ctx).getCurrentPlanDetails().getPlanId());

        // 200 activates the plan: NEW_SUBSCRIBE_ENABLED becomes TRUE and plan 2 becomes the
        // current plan.
        answers.put("/api/subscription/paypal", "{\"code\":200,\"message\":\"Welcome\"}");
        a.onActivityResult(7777, Activity.RESULT_OK, data);
        finish = next(a);
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Welcome", finish.getStringExtra("title"));
        assertEquals("TRUE", prf.getString("NEW_SUBSCRIBE_ENABLED"));
        assertEquals(2, new SubscriptionAccessManager(ctx).getCurrentPlanDetails().getPlanId());
    }
}
