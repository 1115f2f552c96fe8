/*
 * Drives SubscriptionAccessManager through the preferences it shares with PrefManager: flags, a
 * ticket whose base64url payload carries exp in seconds, plan details merged from server
 * name/value pairs, a pending plan committed later, a state fingerprint, and a ticket refresh
 * through the server's check endpoint. A MockWebServer answers the API calls, and callbacks posted
 * to the main looper are drained by polling. Every test builds a new manager over the application
 * context.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.Utils.SubscriptionAccessManager.PlanDetails;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.entity.ApiValue;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAccessManagerTest {

    /**
     * One day in milliseconds, used to check that a committed 30-day plan expires exactly 30 days
     * after it starts.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private Context context;
    private PrefManager prefs;
    private SubscriptionAccessManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(context);
        // Values written through prefs are seen by the manager, as the fingerprint and refresh
        // tests rely on.
        manager = new SubscriptionAccessManager(context);
    }

    /** base64url without padding; the "~~~~~~" field makes the segment hold a '-'. */
    private static String ticket(long exp) {
        // Only the payload matters, because tickets with the ".sig" tail still count as valid, so
        // the expiry check reads exp without verifying any signature.
        String json = "{\"n\":\"~~~~~~\",\"exp\":" + exp + "}";
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    private static long now() {
        // Epoch seconds, the unit of exp in the ticket payload.
        return System.currentTimeMillis() / 1000L;
    }

    private static ApiValue v(String name, String value) {
        return new ApiValue(name, value);
    }

    @Test
    public void flagsAndTicketExpiryWithLeeway() {
        manager.setSubscriptionFlags("true");
        // The flag is compared exactly: lowercase "true" leaves the UI off, while "TRUE" turns on
        // both access and UI.
        assertFalse(manager.isSubscriptionUiEnabled());
        manager.setSubscriptionFlags("TRUE");
        assertTrue(manager.isSubscribedForAccess() && manager.isSubscriptionUiEnabled());

        assertTrue(manager.isTicketMissingOrExpired(0));
        String t = ticket(now() + 120);
        assertTrue(t.contains("-") && !t.contains("="));
        manager.setSubscriptionTicket(t);
        // With exp 120 s ahead, a leeway of 60 or a negative one keeps the ticket valid, while 300
        // marks it expired, because the ticket must outlast now plus the leeway.
        assertFalse(manager.isTicketMissingOrExpired(60));
        assertFalse(manager.isTicketMissingOrExpired(-500));
        assertTrue(manager.isTicketMissingOrExpired(300));
        manager.setSubscriptionTicket(ticket(now() - 5));
        assertTrue(manager.isTicketMissingOrExpired(0));
        // A ticket without a dot, or with a payload that is not base64url, counts as missing
        // instead of throwing.
        manager.setSubscriptionTicket("no-dots-here");
        assertTrue(manager.isTicketMissingOrExpired(0));
        manager.setSubscriptionTicket("%%%.sig");
        assertTrue(manager.isTicketMissingOrExpired(0));
    }

    @Test
    public void updateFromApiValuesNamesDatesAndPlanSource() {
        TimeZone saved = TimeZone.getDefault();
        // A half-hour offset makes local-time parsing show in the expected instants, and finally
        // restores the old default for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            long exp = now() + 3600;
            prefs.setInt("SUBSCRIPTION_PLAN_ID", 5); // stale value with no source
            // "Subscribed" is not read as the flag, and the second ticket entry does not replace
            // the first. The bad duration is ignored. With no plan id given, the stale id becomes
            // 0, and the expiry falls back to the ticket's exp times 1000.
            manager.updateFromApiValues(Arrays.asList(v("Subscribed", "TRUE"),
                    v("subscription_ticket", ticket(exp)), v("SUBSCRIPTION_TICKET", "x.y"),
                    v("plan_duration", "abc")));
            PlanDetails d = manager.getCurrentPlanDetails();
            assertFalse(d.isSubscribed());
            assertEquals(ticket(exp), manager.getSubscriptionTicket());
            assertEquals(0, d.getPlanId());
            assertEquals(exp * 1000L, d.getExpireAtMs());

            // Names match in mixed case and the id is trimmed. The 30-day value wins over the zero
            // duration. Epoch numbers are read by size: 1700000000 as seconds, giving
            // 1700000000000 ms, while 1700000000123 stays milliseconds.
            manager.updateFromApiValues(Arrays.asList(v("subscription", "TRUE"),
                    v("PLAN_ID", " 12 "), v("Plan_Name", "Gold"), v("plan_price", "9.90"),
                    v("plan_duration_days", "30"), v("plan_duration", "0"),
                    v("plan_start", "1700000000"), v("plan_expire", "1700000000123")));
            d = manager.getCurrentPlanDetails();
            assertTrue(d.isSubscribed());
            assertEquals(12, d.getPlanId());
            assertEquals("Gold", d.getPlanName());
            assertEquals(9.9, d.getPlanPrice(), 0);
            assertEquals(30, d.getDurationDays());
            assertEquals(1700000000000L, d.getStartAtMs());
            assertEquals(1700000000123L, d.getExpireAtMs());

            // A bare date starts at local midnight, so 2030-01-02 at +05:30 is 2030-01-01 18:30
            // UTC. An instant ending in Z is read as UTC. The explicit end wins over the new
            // ticket's exp.
            manager.updateFromApiValues(Arrays.asList(v("subscription_start_at", "2030-01-02"),
                    v("subscription_end", "2030-01-02T03:04:05Z"),
                    v("subscription_ticket", ticket(exp + 99))));
            d = manager.getCurrentPlanDetails();
            assertEquals(Instant.parse("2030-01-01T18:30:00Z").toEpochMilli(), d.getStartAtMs());
            assertEquals(Instant.parse("2030-01-02T03:04:05Z").toEpochMilli(), d.getExpireAtMs());
            // The day-first pattern is read in local time too, so 10:00 at +05:30 is 04:30 UTC.
            manager.updateFromApiValues(Arrays.asList(v("plan_start", "15-08-2030 10:00:00")));
            assertEquals(Instant.parse("2030-08-15T04:30:00Z").toEpochMilli(),
                    manager.getCurrentPlanDetails().getStartAtMs());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void pendingPlanCommitSetsExpiryFromDurationOrTicket() {
        // Remembering only stores the selection, and the current plan stays at id 0 until commit.
        manager.rememberPendingPlanSelection(7, "Silver", 4.5, 30);
        assertEquals(0, manager.getCurrentPlanDetails().getPlanId());
        long before = System.currentTimeMillis();
        manager.commitPendingPlanAsActive();
        PlanDetails d = manager.getCurrentPlanDetails();
        assertEquals(7, d.getPlanId());
        assertEquals("Silver", d.getPlanName());
        assertEquals(4.5, d.getPlanPrice(), 0);
        assertEquals(30, d.getDurationDays());
        // Commit stamps the start with the current time and adds durationDays days to get the
        // expiry.
        assertTrue(d.getStartAtMs() >= before);
        assertEquals(d.getStartAtMs() + 30 * DAY_MS, d.getExpireAtMs());

        manager.clearSubscriptionState();
        long exp = now() + 7200;
        manager.setSubscriptionTicket(ticket(exp));
        // With a duration of 0, the commit takes the expiry from the stored ticket's exp instead.
        manager.rememberPendingPlanSelection(8, "Day", 1.0, 0);
        manager.commitPendingPlanAsActive();
        d = manager.getCurrentPlanDetails();
        assertEquals(8, d.getPlanId());
        assertEquals(0, d.getDurationDays());
        assertEquals(exp * 1000L, d.getExpireAtMs());

        // The pending selection was cleared: committing again changes no plan field.
        manager.commitPendingPlanAsActive();
        assertEquals("Day", manager.getCurrentPlanDetails().getPlanName());
        assertEquals(8, manager.getCurrentPlanDetails().getPlanId());
    }

    @Test
    public void fingerprintFollowsLoginFlagsAndTicket() {
        manager.setSubscriptionTicket(ticket(1));
        // While logged out, the fingerprint ignores the ticket, so changing the ticket keeps the
        // same value.
        String guest = manager.buildStateFingerprint("home");
        manager.setSubscriptionTicket(ticket(2));
        assertEquals(guest, manager.buildStateFingerprint("home"));

        prefs.setString("LOGGED", "TRUE");
        // Once logged in, each of these keys, the ticket and the screen argument change the
        // fingerprint, and each step is compared with the value just before it.
        String fp = changed(guest);
        assertNotEquals(fp, manager.buildStateFingerprint("plans"));
        prefs.setString("ID_USER", "7");
        fp = changed(fp);
        prefs.setString("TOKEN_USER", "k2");
        fp = changed(fp);
        prefs.setString("SUBSCRIBED", "TRUE");
        fp = changed(fp);
        prefs.setString("NEW_SUBSCRIBE_ENABLED", "TRUE");
        fp = changed(fp);
        manager.setSubscriptionTicket(ticket(3));
        changed(fp);
    }

    private String changed(String previous) {
        String current = manager.buildStateFingerprint("home");
        assertNotEquals(previous, current);
        return current;
    }

    @Test
    public void ensureValidTicketSharesOneRefreshThroughCheck() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            // The client must point at the mock server before the service is created from it.
            System.setProperty(apiClient.API_URL_SETTING, server.url("/api/").toString());
            apiRest api = apiClient.getClient().create(apiRest.class);
            AtomicInteger calls = new AtomicInteger();
            SubscriptionAccessManager.EnsureTicketCallback count = calls::incrementAndGet;

            // Each early exit runs the callback at once on this thread without a request: logged
            // out, a null API, or a non-numeric user id. This holds even though the 30-second
            // ticket falls inside the 60-second leeway.
            manager.ensureValidTicketAsync(api, 60, count); // logged out
            assertEquals(1, calls.get());
            prefs.setString("LOGGED", "TRUE");
            prefs.setString("ID_USER", "7");
            manager.setSubscriptionFlags("TRUE");
            manager.setSubscriptionTicket(ticket(now() + 30));
            manager.ensureValidTicketAsync(null, 60, count);
            assertEquals(2, calls.get());
            prefs.setString("ID_USER", "abc");
            manager.ensureValidTicketAsync(api, 60, count);
            assertEquals(3, calls.get());
            prefs.setString("ID_USER", "7");

            long fresh = now() + 3600;
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"values\":[{\"name\":"
                    + "\"subscription_ticket\",\"value\":\"" + ticket(fresh) + "\"}]}"));
            // Two managers asking at once share one in-flight check, so a single enqueued answer
            // releases both callbacks and the server sees one request.
            manager.ensureValidTicketAsync(api, 60, count);
            new SubscriptionAccessManager(context).ensureValidTicketAsync(api, 60, count);
            awaitCalls(calls, 5);
            assertEquals(1, server.getRequestCount());
            String path = server.takeRequest().getPath();
            assertTrue(path, path.startsWith("/api/check?") && path.contains("version=1")
                    && path.contains("user=7"));
            assertFalse(manager.isTicketMissingOrExpired(60));
            manager.ensureValidTicketAsync(api, 60, count); // valid ticket: no request
            assertEquals(6, calls.get());

            // A failed check leaves the ticket and still releases the callback; the next call
            // starts a new request.
            manager.setSubscriptionTicket(ticket(now() - 1));
            server.enqueue(new MockResponse().setResponseCode(500));
            manager.ensureValidTicketAsync(api, 60, count);
            awaitCalls(calls, 7);
            assertTrue(manager.isTicketMissingOrExpired(0));
            server.enqueue(new MockResponse().setResponseCode(500));
            // A null callback is accepted, and this call and the next share one request, bringing
            // the total to three.
            manager.ensureValidTicketAsync(api, 60, null);
            manager.ensureValidTicketAsync(api, 60, count);
            awaitCalls(calls, 8);
            assertEquals(3, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    /**
     * Polls up to 250 rounds of 20 ms, idling the main looper each round so posted callbacks run,
     * then asserts the exact count.
     */
    private static void awaitCalls(AtomicInteger calls, int expected) throws InterruptedException {
        for (int i = 0; i < 250 && calls.get() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, calls.get());
    }
}
