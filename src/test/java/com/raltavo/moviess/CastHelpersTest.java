/*
 * Covers the lower-level cast helpers. CastAccessManager parses the required plan, builds
 * messages, checks access and writes intent extras. ImmediateCastClickHelper wraps every
 * MediaRouteButton under a view tree: without access it swallows input, then runs a denial
 * callback and shows a toast. CastMediaTypeResolver maps a format token and a URL to a MIME type.
 * Required and user plans are set the same way as in the gate tests, through PrefManager keys and
 * SubscriptionAccessManager, so every helper reads one shared preference state.
 */
package com.raltavo.moviess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.mediarouter.app.MediaRouteButton;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.CastAccessGateHelper;
import com.raltavo.moviess.Utils.CastAccessManager;
import com.raltavo.moviess.Utils.CastMediaTypeResolver;
import com.raltavo.moviess.Utils.ImmediateCastClickHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.entity.ApiValue;
import com.raltavo.moviess.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CastHelpersTest {

    /**
     * Robolectric supplies a fresh application per test, so preferences start empty in each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = new PrefManager(ctx);

    private void require(String id, String name, String price) {
        prefs.setString("APP_CAST_REQUIRED_PLAN_ID", id);
        prefs.setString("APP_CAST_REQUIRED_PLAN_NAME", name);
        prefs.setString("APP_CAST_REQUIRED_PLAN_PRICE", price);
    }

    private void plan(String subscribed, String id, String name, String price) {
        new SubscriptionAccessManager(ctx).updateFromApiValues(Arrays.asList(new ApiValue("subscribed", subscribed),
                new ApiValue("plan_id", id), new ApiValue("plan_name", name), new ApiValue("plan_price", price)));
    }

    /**
     * Called with null as the second argument, so these checks follow the preference state.
     */
    private boolean access() {
        return CastAccessManager.hasCastAccess(ctx, null);
    }

    @Test
    public void requiredPlanMessageAndId() {
        // With nothing required, the generic text comes back. The id is trimmed, so " 12 " parses
        // to 12 and gives the id-only text. A negative or non-numeric id becomes 0, and the
        // message falls back to the trimmed name. It then adds the price in brackets, and the
        // currency inside the brackets once APP_CURRENCY is set.
        assertEquals("Casting is not available for your current plan.", CastAccessManager.buildRequiredPlanMessage(ctx));
        require(" 12 ", "", "");
        assertEquals(12, CastAccessManager.getRequiredPlanId(ctx));
        assertEquals("Required plan for casting is not active on your account.", CastAccessManager.buildRequiredPlanMessage(ctx));
        require("-5", " Gold ", "");
        assertEquals(0, CastAccessManager.getRequiredPlanId(ctx));
        assertEquals("Required plan for casting: Gold", CastAccessManager.buildRequiredPlanMessage(ctx));
        require("abc", "Gold", "199");
        assertEquals(0, CastAccessManager.getRequiredPlanId(ctx));
        assertEquals("Required plan for casting: Gold (199)", CastAccessManager.buildRequiredPlanMessage(ctx));
        prefs.setString("APP_CURRENCY", "INR");
        assertEquals("Required plan for casting: Gold (199 INR)", CastAccessManager.buildRequiredPlanMessage(ctx));
    }

    @Test
    public void hasCastAccessByIdNameOrPrice() {
        assertTrue(access());                                   // no requirement
        // Names match regardless of case and spacing: "  Premium   Plus " matches "premium plus",
        // so runs of spaces are collapsed as well as trimmed. A matching id alone is enough.
        // Prices compare as decimals, so 199 meets 199 and 198.5 falls short. A FALSE subscription
        // blocks even a full match.
        require("7", "  Premium   Plus ", "199");
        assertFalse(access());                                  // not subscribed
        plan("TRUE", "7", "Basic", "0");
        assertTrue(access());
        plan("TRUE", "3", "premium plus", "0");
        assertTrue(access());
        plan("TRUE", "3", "Basic", "199");
        assertTrue(access());
        plan("TRUE", "3", "Basic", "198.5");
        assertFalse(access());
        plan("FALSE", "7", "premium plus", "500");
        assertFalse(access());
        // An unparseable price with no id or name counts as no requirement at all.
        require("", "", "abc");
        assertTrue(access());                                   // unparseable price alone: no requirement
    }

    @Test
    public void requiredPlanExtrasCarryOnlySetValues() {
        Intent empty = new Intent();
        // A negative id, a blank name, an empty price and an empty message are all treated as
        // unset, so no extras are written.
        require("-5", " ", "");
        CastAccessManager.putRequiredPlanExtras(empty, ctx, "");
        assertFalse(CastAccessManager.hasRequiredPlanExtras(empty));
        assertTrue(empty.getExtras() == null || empty.getExtras().isEmpty());

        require("7", "Gold", "199");
        Intent intent = new Intent();
        CastAccessManager.putRequiredPlanExtras(intent, ctx, "Need Gold");
        assertTrue(CastAccessManager.hasRequiredPlanExtras(intent));
        // PlansActivity reads them through CastAccessGateHelper: both use the same keys.
        assertTrue(CastAccessGateHelper.hasRequiredPlanExtras(intent));
        // Id, name, price and message come back unchanged through either helper class.
        assertEquals(7, CastAccessGateHelper.getRequiredPackId(intent));
        assertEquals("Gold", CastAccessGateHelper.getRequiredPackName(intent));
        assertEquals("199", CastAccessManager.getRequiredPackPrice(intent));
        assertEquals("Need Gold", CastAccessManager.getAccessMessage(intent));
    }

    /** A MediaRouteButton that counts the touches and keys that reach it. */
    private static final class Probe extends MediaRouteButton {
        /**
         * Counts every touch or key event that reaches the handlers; returning true consumes the
         * event.
         */
        int reached;

        Probe(Context c) {
            super(c);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            reached++;
            return true;
        }

        @Override
        public boolean onKeyDown(int code, KeyEvent e) {
            reached++;
            return true;
        }

        @Override
        public boolean onKeyUp(int code, KeyEvent e) {
            reached++;
            return true;
        }
    }

    private static void touch(Probe b, int action) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1), with the current uptime as both down and event time;
        // recycle returns it to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        b.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void key(Probe b, int action, int code) {
        b.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void castButtonsWithoutAccessEatTouchesAndConfirmKeys() {
        // Only a plan name is required and there is no subscription, so access is denied.
        require("7", "Gold", "");
        Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        LinearLayout inner = new LinearLayout(a);
        Probe top = new Probe(a);
        Probe nested = new Probe(a);
        root.addView(top);
        root.addView(inner);
        inner.addView(nested);
        int[] denied = {0};
        // Both the direct child and the button inside the LinearLayout get bound, so the search
        // walks the whole tree; the lambda counts denials.
        ImmediateCastClickHelper.bindAllButtons(a, root, () -> denied[0]++);

        // Down events for a touch and a confirm key are swallowed without reaching the button and
        // without a denial or a toast.
        touch(nested, MotionEvent.ACTION_DOWN);
        key(top, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, nested.reached + top.reached + denied[0]);
        assertNull(ShadowToast.getLatestToast());

        // The denial and its toast come on the up event. Three ups (a touch, centre and enter)
        // give three denials and three toasts, while nothing reaches either button.
        touch(nested, MotionEvent.ACTION_UP);
        assertEquals(1, denied[0]);
        assertEquals("Required plan for casting: Gold", ShadowToast.getTextOfLatestToast());
        key(top, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        key(top, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        assertEquals(3, denied[0]);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, nested.reached + top.reached);

        // A key other than centre or enter passes through to the button.
        key(top, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, top.reached);

        // Holding the required plan lets input through again: nested gets both touches, top's
        // count goes from 1 to 2, and no further denial is counted.
        plan("TRUE", "7", "Gold", "199");
        touch(nested, MotionEvent.ACTION_DOWN);
        touch(nested, MotionEvent.ACTION_UP);
        key(top, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        assertEquals(2, nested.reached);
        assertEquals(2, top.reached);
        assertEquals(3, denied[0]);
    }

    @Test
    public void contentTypeFromTokensThenExtension() {
        // Each row is token, URL, expected type. A non-empty token wins over the extension.
        // Without one, the extension decides, in any letter case and ignoring a query string. A
        // URL with a space still resolves through its path. Segments such as "movie" or "movies"
        // do not count as "mov", and ".aac.m4a" gives audio/mp4a-latm. Null inputs, or a path with
        // no known ending, give null.
        String[][] cases = {
                {"HLS", "https://cdn.example/v.mp4", "application/x-mpegURL"},  // first token wins
                {"", "https://cdn.example/live/index.m3u8", "application/x-mpegURL"},
                {"DASH", "https://cdn.example/v.webm", "application/dash+xml"},
                {"", "https://cdn.example/a.mpd", "application/dash+xml"},
                {"webm", "https://cdn.example/a.mkv", "video/webm"},
                {"", "https://cdn.example/a.mkv", "video/x-matroska"},
                {"", "https://cdn.example/a.M4V", "video/mp4"},
                {"", "https://cdn.example/a.mov", "video/quicktime"},
                {"", "https://cdn.example/a.avi", "video/x-msvideo"},
                {"", "https://cdn.example/movies/a.avi", "video/x-msvideo"},  // "movie" is no "mov"
                {"", "https://cdn.example/movie/seg.ts", "video/mp2t"},
                {"", "https://cdn.example/seg.ts", "video/mp2t"},
                {"MPEGTS", "https://cdn.example/live", "video/mp2t"},
                {"", "https://cdn.example/a.mp3", "audio/mpeg"},
                {"", "https://cdn.example/a.aac.m4a", "audio/mp4a-latm"},
                {"", "https://cdn.example/a.m4a", "audio/mp4"},
                {"", "https://cdn.example/a.wav", "audio/wav"},
                {"", "https://cdn.example/a.flac", "audio/flac"},
                {"", "https://cdn.example/stats", null},                       // bare "ts" is no token
                {"", "https://cdn.example/pic.png?x=1", "image/png"},
                {"", "https://cdn.example/my pic.png", "image/png"},           // path fallback
                {null, null, null},
        };
        for (String[] c : cases) {
            // The message names the token and URL of a failing row.
            assertEquals(c[0] + " " + c[1], c[2], CastMediaTypeResolver.resolveContentType(c[0], c[1]));
        }
    }
}
