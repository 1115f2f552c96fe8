/*
 * Exercises the IPTV channel list screen against the local server of IptvServerBase. Each test
 * stores a canned reply for the channels path, opens a fresh screen with open(), which waits until
 * the request is answered, and then reads the group chips, the grid rows and the status text. The
 * helpers list, chips and chip reach the views by id, while column and rows from the base class
 * lay out the grid so its bound rows can be read. Some cases reset or set private state by
 * reflection to drive the static cache or a chosen group directly.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltavo.moviess.ui.activities.IptvAllChannelsActivity;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The IPTV channel list. */
@RunWith(RobolectricTestRunner.class)
public class IptvChannelsTest extends IptvServerBase {

    /**
     * Builds and sets up a new activity on each call; loaded polls until the progress view is gone
     * or the screen is finishing, so assertions see the answered request.
     */
    IptvAllChannelsActivity open() throws InterruptedException {
        return loaded(Robolectric.buildActivity(IptvAllChannelsActivity.class).setup().get());
    }

    static RecyclerView list(IptvAllChannelsActivity a) {
        return a.findViewById(R.id.recycler_channels);
    }

    /**
     * Joins the text of every child in the groups container with commas, e.g. four chips give
     * "All,News,Sports,Ungrouped"; each child must be a TextView.
     */
    static String chips(IptvAllChannelsActivity a) {
        ViewGroup box = a.findViewById(R.id.groups_container);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) s.append(i == 0 ? "" : ",").append(((TextView) box.getChildAt(i)).getText());
        return s.toString();
    }

    /**
     * Index 0 is the "All" chip in every list built here, and later indexes follow the chip order.
     */
    static void chip(IptvAllChannelsActivity a, int index) {
        ((ViewGroup) a.findViewById(R.id.groups_container)).getChildAt(index).performClick();
    }

    @Test
    public void listsGroupedSortedSearchableChannelsAndOpensOne() throws Exception {
        // Four channels with one blank group, one group padded with spaces and unsorted mixed-case
        // names, to show grouping, trimming and sorting together.
        reply("iptv/channels", 200, "{'code':200,'access_allowed':true,'items':["
                + "{'id':4,'name':'zee','group_title':'News'},{'id':2,'name':'Abc','group_title':''},"
                + "{'id':5,'name':'espn','group_title':' Sports ','logo_url':'" + logo() + "','streams_count':2},"
                + "{'id':6,'name':'bbc','group_title':'News'}]}");
        IptvAllChannelsActivity a = open();

        assertEquals("/api/iptv/channels?user=7&key=tok", apiRequest());
        // All comes first, named groups follow, " Sports " is shown trimmed, and the blank
        // group_title appears last as Ungrouped.
        assertEquals("All,News,Sports,Ungrouped", chips(a));
        // Names sort ignoring case: Abc, bbc, espn, zee.
        assertEquals("Abc,bbc,espn,zee", column(list(a), R.id.tv_name));
        assertEquals(3, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_status).getVisibility());

        // Chip 1 is News, which leaves bbc and zee.
        chip(a, 1);
        assertEquals("bbc,zee", column(list(a), R.id.tv_name));
        EditText search = a.findViewById(R.id.et_search);
        // Search works inside the chosen group, so "spo" within News matches nothing and the
        // status says so.
        search.setText("spo");
        assertEquals("No channels matched", text(a, R.id.tv_status));
        // Back on All, "spo" finds espn even though its name lacks it, so the search also matches
        // the group title.
        chip(a, 0);
        assertEquals("espn", column(list(a), R.id.tv_name));
        // " BB" still finds bbc, so the query is trimmed and compared without case.
        search.setText(" BB");
        assertEquals("bbc", column(list(a), R.id.tv_name));

        search.setText("sports");
        rows(list(a)).get(0).performClick();
        Intent streams = next();
        assertStarted(IptvChannelStreamsActivity.class, streams);
        assertEquals(5, streams.getIntExtra("channel_id", 0));
        assertEquals("espn", streams.getStringExtra("channel_name"));
        // The group extra keeps the raw, untrimmed value from the reply.
        assertEquals(" Sports ", streams.getStringExtra("channel_group"));
        assertEquals(logo(), streams.getStringExtra("channel_logo"));
        assertTrue(streams.getBooleanExtra("iptv_auto_play_first_if_single", false));
    }

    @Test
    public void refusedAccessWithListShowsBannerAndLaterOpensUseTheCache() throws Exception {
        // Access is refused, but the reply still carries items and menu_visibility 'all', so the
        // list is shown with the access message as a banner.
        reply("iptv/channels", 200, "{'code':200,'access_allowed':false,'access_message':'Gold needed',"
                + "'menu_visibility':'all','items':[{'id':1,'name':'A','group_title':'News'}]}");
        IptvAllChannelsActivity first = open();
        assertEquals("Gold needed", text(first, R.id.tv_status));
        assertEquals("A", column(list(first), R.id.tv_name));

        // The second screen is served from the static in-memory cache: the server saw only one
        // request, yet the banner and the chips are rebuilt.
        IptvAllChannelsActivity second = open();
        assertEquals(1, server.getRequestCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_status).getVisibility());
        assertEquals("Gold needed", text(second, R.id.tv_status));
        assertEquals("All,News", chips(second));

        // A chosen group that is gone when the list is built again falls back to "All".
        ReflectionHelpers.setField(second, "selectedGroup", "Sports");
        // loadChannels is called by reflection so that the rebuild runs with the forced group on
        // the same screen.
        ReflectionHelpers.callInstanceMethod(second, "loadChannels");
        assertEquals("A", column(list(second), R.id.tv_name));
    }

    @Test
    public void eligibleOnlyAnd403SendTheUserHomeToSubscribe() throws Exception {
        // Each row holds an HTTP status, a body and the expected message: with 200, access_message
        // wins over message; with 403, message is used because access_message is absent.
        String[][] cases = {
                {"200", "{'code':200,'access_allowed':false,'menu_visibility':'eligible_only',"
                        + "'access_message':'Gold needed','message':'Forbidden'," + PLAN + "}", "Gold needed"},
                {"403", "{'code':403,'message':'Forbidden'," + PLAN + "}", "Forbidden"}};
        for (String[] c : cases) {
            // The cache is static and outlives a screen, so it is cleared to force a fresh request
            // in each case.
            ReflectionHelpers.setStaticField(IptvAllChannelsActivity.class, "sHasInMemoryCache", false);
            reply("iptv/channels", Integer.parseInt(c[0]), c[1]);
            IptvAllChannelsActivity a = open();
            // In both cases the screen closes itself, toasts the message and starts HomeActivity
            // with the subscribe flag and the plan 3 extras.
            assertTrue(a.isFinishing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertSentHome(next(), c[2]);
        }
    }

    @Test
    public void failuresShowTheirMessageAndAnEmptyListSaysSo() throws Exception {
        // A 500 with a JSON message shows that message, a bodyless 502 falls back to "Failed to
        // load channels", and a dropped connection shows the client's own error text.
        Object[][] cases = {
                {new MockResponse().setResponseCode(500).setBody("{\"code\":500,\"message\":\"Down\"}"), "Down"},
                {new MockResponse().setResponseCode(502), "Failed to load channels"},
                {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), null}};
        for (Object[] c : cases) {
            replies.put("iptv/channels", (MockResponse) c[0]);
            IptvAllChannelsActivity a = open();
            assertEquals("Unable to load channels", text(a, R.id.tv_status));
            String message = text(a, R.id.tv_empty);
            // For the dropped connection c[1] is null, so the check only requires non-empty text
            // that matches the toast.
            assertEquals(c[1] == null ? message : c[1], message);
            assertFalse(message.isEmpty());
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, list(a).getVisibility());
        }

        // An allowed reply with no items is not a failure; it gets its own status text.
        reply("iptv/channels", 200, "{'code':200,'access_allowed':true,'items':[]}");
        assertEquals("No imported channels found.", text(open(), R.id.tv_status));
    }
}
