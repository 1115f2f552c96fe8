/*
 * Tests ConfigFetcher against a MockWebServer whose dispatcher answers by path. It serves a full
 * config, a fallback with only pay_url, a padded pay_url with a text timeout, a config lacking
 * pay_url, an empty body, and HTTP 500 for anything else. fetch runs the fetcher with a primary
 * and a fallback URL and pumps the main looper until the callback lands. It asserts that exactly
 * one callback came, and on the main thread. The tests fix which URL is used, how loosely fields
 * are read, and the error text naming the last failure.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltavo.moviess.Utils.ConfigFetcher;
import com.raltavo.moviess.Utils.PaymentConfig;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {

    /**
     * A new server per test, so getRequestCount starts at zero in each test.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any unlisted path, such as "/fail", gets HTTP 500.
                switch (request.getPath()) {
                    case "/primary":
                        return json("{\"pay_url\":\"https://pay/p\",\"success_url\":\"https://ok\","
                                + "\"deep_link_scheme\":\"moviess\",\"timeout_ms\":5000}");
                    case "/fallback":
                        return json("{\"pay_url\":\"https://pay/f\"}");
                    case "/lenient":
                        return json("{\"pay_url\":\" https://pay/l \",\"timeout_ms\":\"soon\"}");
                    case "/invalid":
                        return json("{\"success_url\":\"https://ok\"}");
                    case "/empty":
                        return json("");
                    default:
                        return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /** Fetches and returns the PaymentConfig or the Exception, delivered once on the main thread. */
    private Object fetch(String primary, String fallback) throws InterruptedException {
        // Single-element arrays give the anonymous callback writable slots. The counter makes a
        // second callback fail the assertion. onMain starts true and is AND-ed on every call, so
        // one call off the main thread clears it.
        Object[] result = new Object[1];
        AtomicInteger calls = new AtomicInteger();
        boolean[] onMain = {true};
        new ConfigFetcher().fetch(primary, fallback, new ConfigFetcher.Callback() {
            @Override
            public void onResult(PaymentConfig config) {
                record(config);
            }

            @Override
            public void onError(Exception error) {
                record(error);
            }

            private void record(Object value) {
                onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
                calls.incrementAndGet();
                result[0] = value;
            }
        });
        // Each round idles the main looper to run posted callbacks, then sleeps so the network
        // thread can finish, for at most 250 rounds of 20 ms. If nothing arrives, the call count
        // stays 0 and the assertion fails.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("callback on the main thread", onMain[0]);
        assertEquals(1, calls.get());
        return result[0];
    }

    private String error(String primary, String fallback) throws InterruptedException {
        return ((Exception) fetch(primary, fallback)).getMessage();
    }

    @Test
    public void primaryElseFallbackWithLenientParsing() throws Exception {
        PaymentConfig config = (PaymentConfig) fetch(url("/primary"), url("/fallback"));
        assertEquals("https://pay/p", config.pay_url);
        assertEquals("https://ok", config.success_url);
        assertEquals("moviess", config.deep_link_scheme);
        assertEquals(5000, config.timeout_ms);
        // One request shows that a valid primary is used alone and the fallback is never fetched.
        assertEquals(1, server.getRequestCount());

        // An HTTP error, a config without pay_url, or a blank primary each move on to the
        // fallback, and the fallback URL is trimmed before use.
        assertEquals("https://pay/f", ((PaymentConfig) fetch(url("/fail"), url("/fallback"))).pay_url);
        assertEquals("https://pay/f", ((PaymentConfig) fetch(url("/invalid"), url("/fallback"))).pay_url);
        assertEquals("https://pay/f", ((PaymentConfig) fetch("  ", " " + url("/fallback"))).pay_url);

        // Gson fails on the text timeout; the JSONObject reading keeps the config.
        config = (PaymentConfig) fetch(url("/lenient"), null);
        assertEquals("https://pay/l", config.pay_url);
        // The padded pay_url is trimmed, and the unreadable timeout gives 3000.
        assertEquals(3000, config.timeout_ms);
    }

    @Test
    public void errorsNameTheLastReason() throws Exception {
        String prefix = "Unable to load payment configuration. ";
        // The reason comes from the last URL tried: the HTTP status, an invalid format when the
        // fallback lacks pay_url, or an empty body when the primary is blank. With no usable URL
        // at all, a separate text asks the user to contact support.
        assertEquals(prefix + "HTTP 500", error(url("/fail"), null));
        assertEquals(prefix + "Invalid config format", error(url("/fail"), url("/invalid")));
        assertEquals(prefix + "Empty response", error("", url("/empty")));
        assertEquals("Payment configuration not available. Please contact support.", error(" ", null));

        // Starting and then shutting down a server leaves a URL on a closed port, so the request
        // fails at connection and the message begins with the network-error prefix.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String gone = closed.url("/primary").toString();
        closed.shutdown();
        assertTrue(error(gone, null).startsWith(prefix + "Network error: "));
    }
}
