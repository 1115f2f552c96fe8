/*
 * Checks with Robolectric that the home screen builds an options menu holding the media route
 * item, and that tapping the IPTV channels button starts the all-channels screen.
 */
package com.raltavo.moviess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.IptvAllChannelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithHomeMenuAndOpensChannels() {
        // setup() takes the activity through create, start and resume, so the options menu exists
        // before the shadow reads it.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.media_route_menu_item));

        // The click runs synchronously, and the shadow records the started intent instead of
        // launching the screen.
        activity.findViewById(R.id.button_iptv_channels).performClick();
        assertEquals(IptvAllChannelsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
