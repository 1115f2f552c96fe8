/*
 * Tests the channel streams screen. It requests /api/iptv/channels/5/streams and lists the
 * sources, then either hands one to IptvPlayerActivity or, when access is refused locally or by
 * the server, saves channel 5 and sends the user home. Each test writes the "/streams" reply with
 * oneSource or reply, opens the screen with open, which waits for the answer, and reads the
 * started intent with next. assertPending proves the save by making the user eligible and then
 * taking the resume intent back from IptvAccessGateHelper.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;
import com.raltavo.moviess.ui.activities.IptvPlayerActivity;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** A channel's sources, their gates, and the player hand-off. */
@RunWith(RobolectricTestRunner.class)
public class IptvStreamsTest extends IptvServerBase {

    /**
     * autoPlay sets the extra that lets a single source start without a tap.
     */
    IptvChannelStreamsActivity open(boolean autoPlay) throws InterruptedException {
        return loaded(Robolectric.buildActivity(IptvChannelStreamsActivity.class, channel(autoPlay)).setup().get());
    }

    /**
     * One allowed source with no title or headers; type and url go into the JSON unescaped.
     */
    void oneSource(String type, String url) {
        reply("/streams", 200, "{'code':200,'access_allowed':true,'items':[{'source_type':'" + type
                + "','source_url':'" + url + "'}]}");
    }

    /** Channel 5 is the one saved for a resume after payment of plan 3. */
    static void assertPending() {
        // Makes the user subscribed to plan 3, the plan the saved channel requires, then arms and
        // takes the resume; getting channel 5 back proves the channel was saved.
        prefs("SUBSCRIBED", "TRUE", "SUBSCRIPTION_PLAN_META_SOURCE", "api");
        new PrefManager(app()).setInt("SUBSCRIPTION_PLAN_ID", 3);
        IptvAccessGateHelper.armResumeAfterPayment(new IptvAccessGateHelper.ContextWrapper(app()));
        assertEquals(5, IptvAccessGateHelper.takeResumeIntent(app()).getIntExtra("channel_id", 0));
    }

    @Test
    public void listsSourcesAndPlaysTheTappedOneWithItsHeaders() throws Exception {
        prefs("SUBSCRIBED", "TRUE");
        // Two sources: the first has a title, headers and DRM; the second has no title, empty
        // headers and DRM none.
        reply("/streams", 200, "{'code':200,'access_allowed':true,'items':[{'title':'Main','source_type':'hls',"
                + "'source_url':'http://cdn/live.m3u8','headers_json':'{\\'Referer\\':\\'http://r\\'}',"
                + "'drm_type':'widevine','drm_key_id':'k','drm_key_value':'v'},"
                + "{'source_url':'http://cdn/v.mpd','headers_json':'{}','drm_type':'none'}]}");
        // Auto-play is on, but with two sources the list is shown instead of a player.
        IptvChannelStreamsActivity a = open(true);
        assertEquals("/api/iptv/channels/5/streams?user=7&key=tok", apiRequest());
        assertEquals("Zee", text(a, R.id.tv_title));
        assertEquals("News", text(a, R.id.tv_subtitle));
        RecyclerView list = a.findViewById(R.id.recycler_streams);
        // An untitled source is named by its position, "Source 2".
        assertEquals("Main,Source 2", column(list, R.id.tv_title));
        // The first row's meta joins HLS, Headers and DRM; the second, with no type, empty headers
        // and DRM none, shows only "url".
        assertEquals("HLS | Headers | DRM,url", column(list, R.id.tv_meta));

        rows(list).get(0).performClick();
        Intent play = next();
        assertStarted(IptvPlayerActivity.class, play);
        assertEquals("http://cdn/live.m3u8", play.getStringExtra("iptv_source_url"));
        // Source type hls reaches the player as m3u8.
        assertEquals("m3u8", play.getStringExtra("iptv_source_type"));
        // The headers pass as the raw JSON string, with the escaped quotes turned back into plain
        // ones.
        assertEquals("{\"Referer\":\"http://r\"}", play.getStringExtra("iptv_headers_json"));
        assertEquals("widevine|k|v", play.getStringExtra("iptv_drm_type") + "|"
                + play.getStringExtra("iptv_drm_key_id") + "|" + play.getStringExtra("iptv_drm_key_value"));
        assertEquals("Zee|Main|" + logo(), play.getStringExtra("iptv_channel_name") + "|"
                + play.getStringExtra("iptv_stream_title") + "|" + play.getStringExtra("iptv_channel_logo"));

        // The player is started from the handed intent; VideoView's private mUri and mHeaders are
        // read by reflection to see the parsed URI and header map.
        VideoView video = Robolectric.buildActivity(IptvPlayerActivity.class, play).setup().get()
                .findViewById(R.id.video_view_iptv);
        assertEquals(Uri.parse("http://cdn/live.m3u8"), ReflectionHelpers.getField(video, "mUri"));
        assertEquals(Collections.singletonMap("Referer", "http://r"), ReflectionHelpers.getField(video, "mHeaders"));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void singleSourceAutoPlaysWithTheTypeMappedFromTypeOrUrl() throws Exception {
        prefs("SUBSCRIBED", "TRUE");
        // Rows are type, url and expected player type. The type is trimmed and compared without
        // case, and rtmp over http(s) plays as mp4. With no type the path extension decides and
        // the query is ignored, so ".M3U8?p=.ts" gives m3u8; .ism gives dash, and anything else
        // gives mp4.
        String[][] cases = {{" HLS ", "http://x/a", "m3u8"}, {"mpd", "http://x/a", "dash"},
                {"MKV", "http://x/a", "mkv"}, {"file", "x", "mp4"}, {"rtmp", "https://x/a", "mp4"},
                {"", "http://x/a.M3U8?p=.ts", "m3u8"}, {"", "http://x/a.ism/manifest", "dash"},
                {"", "http://x/a.ts", "ts"}, {"", "https://x/live", "mp4"}};
        for (String[] c : cases) {
            oneSource(c[0], c[1]);
            open(true);
            // The type and url are the assertion message, so a failing row names itself.
            assertEquals(c[0] + " " + c[1], c[2], next().getStringExtra("iptv_source_type"));
        }

        oneSource("rtmp", "rtmp://x/a");
        open(true);
        assertEquals("Unsupported source type for IPTV player.", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        oneSource("hls", "http://x/a.m3u8");
        // Without auto-play even a single source is listed rather than played.
        IptvChannelStreamsActivity listed = open(false);
        assertNull(next());
        assertEquals(View.VISIBLE, listed.findViewById(R.id.recycler_streams).getVisibility());
    }

    @Test
    public void withoutLocalSubscriptionTheChannelIsSavedAndTheUserSentHome() throws Exception {
        // SUBSCRIBED is not set, so the screen refuses locally before any plan is known.
        oneSource("hls", "http://x/a.m3u8");
        IptvChannelStreamsActivity a = open(true);
        Intent home = next();
        assertStarted(HomeActivity.class, home);
        assertTrue(home.getBooleanExtra("OPEN_SUBSCRIBE_DIALOG_ON_RESUME", false));
        // A local refusal carries no plan extras, unlike a server refusal.
        assertFalse(IptvAccessGateHelper.hasRequiredPlanExtras(home));
        assertEquals("Premium subscription required to play.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertPending();

        // NEW_SUBSCRIBE_ENABLED alone also grants playback, even with SUBSCRIBED emptied.
        prefs("SUBSCRIBED", "", "NEW_SUBSCRIBE_ENABLED", "TRUE");
        open(true);
        assertStarted(IptvPlayerActivity.class, next());
    }

    @Test
    public void serverRefusalsSaveTheChannelAndSendHomeWithThePlan() throws Exception {
        prefs("SUBSCRIBED", "TRUE");
        // A 403 uses access_message over message; a 200 with access_allowed false falls back to
        // message when access_message is absent.
        String[][] cases = {
                {"403", "{'code':403,'message':'Forbidden','access_message':'Gold needed'," + PLAN + "}", "Gold needed"},
                {"200", "{'code':200,'access_allowed':false,'message':'Buy Gold'," + PLAN + "}", "Buy Gold"}};
        for (String[] c : cases) {
            reply("/streams", Integer.parseInt(c[0]), c[1]);
            IptvChannelStreamsActivity a = open(true);
            assertTrue(a.isFinishing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertSentHome(next(), c[2]);
            // Each case saves the channel again, and assertPending takes that saved resume.
            assertPending();
        }
    }

    @Test
    public void failuresAndEmptyChannelsShowAMessage() throws Exception {
        // A 200 without an items key counts as an empty channel and gets its own text; null marks
        // the dropped connection, whose text comes from the client.
        Object[][] cases = {
                {new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"message\":\"Down\"}"), "Down"},
                {new MockResponse().setResponseCode(502), "Failed to load streams"},
                {new MockResponse().setResponseCode(200).setBody("{\"code\":200,\"access_allowed\":true}"),
                        "No streams available for this channel."},
                {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), null}};
        for (Object[] c : cases) {
            replies.put("/streams", (MockResponse) c[0]);
            IptvChannelStreamsActivity a = open(true);
            String message = text(a, R.id.tv_empty);
            // When c[1] is null only a non-empty message is required.
            assertEquals(c[1] == null ? message : c[1], message);
            assertFalse(message.isEmpty());
            assertEquals(View.GONE, a.findViewById(R.id.recycler_streams).getVisibility());
        }
    }
}
