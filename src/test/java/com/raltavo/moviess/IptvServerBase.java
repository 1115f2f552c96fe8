/*
 * Shared fixture for the IPTV tests. Before each test it starts a MockWebServer, points the app's
 * API base at it through a system property, and stores a logged-in user 7 with key "tok", so every
 * screen's request lands here carrying user=7&key=tok. Tests register replies keyed by a path
 * fragment in the replies map, which the dispatcher reads on every request; a later put for the
 * same fragment replaces the earlier one. The static helpers idle Robolectric's main looper while
 * waiting for background responses, lay out recycler views to read their rows, and check started
 * intents and the plan extras of IptvAccessGateHelper.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.IptvAllChannelsActivity;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A local API server answering by path part, and user 7 logged in. */
abstract class IptvServerBase {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and map.
     */
    final MockWebServer server = new MockWebServer();
    /**
     * The TreeMap fixes the matching order alphabetically: "/streams" sorts before
     * "iptv/channels", so a streams path that contains both fragments gets the streams reply.
     */
    final Map<String, MockResponse> replies = new TreeMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching is by substring, e.g. "/streams" matches
                // "/api/iptv/channels/5/streams?user=7&key=tok"; paths matching no key, such as
                // the logo, get 404.
                for (Map.Entry<String, MockResponse> e : replies.entrySet()) {
                    if (request.getPath().contains(e.getKey())) return e.getValue();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Sets the base URL through the property named by apiClient.API_URL_SETTING before any
        // screen is built; the "/api/" prefix is what the asserted paths begin with.
        System.setProperty(apiClient.API_URL_SETTING, server.url("/api/").toString());
        prefs("ID_USER", "7", "TOKEN_USER", "tok", "LOGGED", "TRUE");
        // The channel list keeps a static cache across activities; clearing it makes each test
        // begin with a network request.
        ReflectionHelpers.setStaticField(IptvAllChannelsActivity.class, "sHasInMemoryCache", false);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Single quotes stand for double quotes in the JSON bodies of the tests. */
    void reply(String pathPart, int code, String body) {
        // Putting an existing key again replaces its reply, which lets a loop swap answers between
        // cases.
        replies.put(pathPart, new MockResponse().setResponseCode(code).setBody(body.replace('\'', '"')));
    }

    /** The first API request path (logos come from this server too). */
    String apiRequest() throws InterruptedException {
        String path;
        // Skips non-API requests such as the logo fetch; each wait is bounded by 5 seconds.
        do path = server.takeRequest(5, TimeUnit.SECONDS).getPath(); while (!path.startsWith("/api/"));
        return path;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes alternating keys and values, so the argument count must be even.
     */
    static void prefs(String... keyValues) {
        PrefManager p = new PrefManager(app());
        for (int i = 0; i < keyValues.length; i += 2) p.setString(keyValues[i], keyValues[i + 1]);
    }

    /**
     * Tries up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round so callbacks posted from network threads run; it then asserts the condition.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the screen's request has been answered (spinner gone) or the screen left. */
    static <T extends Activity> T loaded(T a) throws InterruptedException {
        // Finishing also counts, because refused screens close themselves instead of showing a
        // list.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.progress).getVisibility() == View.GONE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<View> rows(RecyclerView rv) {
        // An exact 3000 by 3000 layout is large enough that every row in these tests gets bound;
        // RecyclerView only creates children that fit.
        int size = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 3000, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** The texts of view id in each bound row, joined with ",". */
    static String column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return String.join(",", texts);
    }

    /**
     * Pops the next activity started anywhere in the application, so each intent can be taken
     * once.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Channel 5 as the channel list opens it. */
    Intent channel(boolean autoPlay) {
        // The same extras the channel list sends, so the streams screen sees a real tap.
        return new Intent(app(), IptvChannelStreamsActivity.class).putExtra("channel_id", 5)
                .putExtra("channel_name", "Zee").putExtra("channel_group", "News")
                .putExtra("channel_logo", logo()).putExtra("iptv_auto_play_first_if_single", autoPlay);
    }

    String logo() {
        // The logo is served by the same server, so loading it is one of the non-API requests that
        // apiRequest skips; it gets a 404.
        return server.url("/z.png").toString();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        // A null intent compares as null against the class name, so a missing start fails as an
        // assertion and not as an exception.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** HomeActivity asked to open the subscribe dialog for plan 3 "Gold" at "199". */
    static void assertSentHome(Intent home, String message) {
        assertStarted(HomeActivity.class, home);
        assertTrue(home.getBooleanExtra("OPEN_SUBSCRIBE_DIALOG_ON_RESUME", false));
        assertPlan(home, message);
    }

    static void assertPlan(Intent i, String message) {
        // Joins the four values into one string, e.g. "3|Gold|199|Gold needed", so a single
        // assertion checks them all.
        assertEquals("3|Gold|199|" + message, IptvAccessGateHelper.getRequiredPackId(i) + "|"
                + IptvAccessGateHelper.getRequiredPackName(i) + "|" + IptvAccessGateHelper.getRequiredPackPrice(i)
                + "|" + IptvAccessGateHelper.getAccessMessage(i));
    }

    /**
     * Plan 3 fields in the single-quote form reply() expects; splice them into a body after a
     * comma.
     */
    static final String PLAN = "'required_pack_id':3,'required_pack_name':'Gold','required_pack_price':'199'";
}
