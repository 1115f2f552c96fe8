/*
 * Checks the cast gate that CastAccessGateHelper puts on HomeActivity. The required plan is
 * written into PrefManager under the APP_CAST_REQUIRED_PLAN_* keys. The user's plan is written
 * through SubscriptionAccessManager from subscribed, plan_id and plan_price values. The tests then
 * look at the options menu, popup menus, the player MediaRouteButton and the payment dialog shown
 * for a locked item. Each test sets preferences before building a fresh HomeActivity, and
 * Robolectric shadows record the dialogs, toasts and started intents. The expected texts, visible
 * cards, method codes and extras pin down how the dialog turns preferences into a PlansActivity
 * launch.
 */
package com.raltavo.moviess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.CastAccessGateHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.entity.ApiValue;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.LoginActivity;
import com.raltavo.moviess.ui.activities.PlansActivity;
import com.raltavo.moviess.ui.activities.RefundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CastGateTest {

    /**
     * Built on the test's application, which Robolectric makes fresh for each test, so only what
     * require, plan and setString write here is what the activity reads.
     */
    private final PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());

    /**
     * Writes all three required-plan settings at once. Per isCastAllowedByIdOrPrice, an empty,
     * negative or non-numeric value counts as no requirement.
     */
    private void require(String id, String name, String price) {
        prefs.setString("APP_CAST_REQUIRED_PLAN_ID", id);
        prefs.setString("APP_CAST_REQUIRED_PLAN_NAME", name);
        prefs.setString("APP_CAST_REQUIRED_PLAN_PRICE", price);
    }

    /**
     * Goes through the same API-value path as a check response, so the gate sees the plan as if
     * the server had sent it.
     */
    private void plan(String subscribed, String id, String price) {
        new SubscriptionAccessManager(RuntimeEnvironment.getApplication()).updateFromApiValues(Arrays.asList(
                new ApiValue("subscribed", subscribed), new ApiValue("plan_id", id), new ApiValue("plan_price", price)));
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The real item has the media-route provider; the locked one shows its "Cast" title alone. */
    private static boolean locked(Menu menu) {
        return MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)) == null;
    }

    /**
     * handleLockedCastMenuItem returns true when it takes the cast item and shows the dialog; the
     * latest dialog the shadow recorded is that dialog.
     */
    private Dialog openDialog(HomeActivity a) {
        assertTrue(CastAccessGateHelper.handleLockedCastMenuItem(a, new RoboMenuItem(R.id.media_route_menu_item)));
        return ShadowDialog.getLatestDialog();
    }

    private static int shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    /**
     * The returned intent is null when nothing was started, which
     * defaultMethodByPriorityAndNoneEnabled relies on.
     */
    private static Intent select(HomeActivity a, Dialog d) {
        d.findViewById(R.id.relative_layout_select_method).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void lockedHomeMenuItemOpensRequiredPlanDialog() {
        // Plan 7 is required and there is no subscription, so the item has no route provider.
        // Clicking it shows both the dialog and a toast. APP_CURRENCY puts the currency after the
        // price, which gives "Gold (199 INR)".
        require("7", "Gold", "199");
        prefs.setString("APP_CURRENCY", "INR");
        HomeActivity a = home();
        assertTrue(locked(shadowOf(a).getOptionsMenu()));

        assertTrue(shadowOf(a).clickMenuItem(R.id.media_route_menu_item));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Gold (199 INR) or higher plan required for Cast.",
                ((TextView) d.findViewById(R.id.text_view_policy_2)).getText().toString());
        assertEquals("Gold (199 INR) required for Cast.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusAndPlayerButtonFollowCastAccess() {
        // Only an id is required, so a subscription to plan 7 at price 99 is enough. The item
        // keeps its provider in both the options and the popup menu, and the handler declines it.
        // The player button gets no click listener, and no dialog appears.
        require("7", "", "");
        plan("TRUE", "7", "99");
        HomeActivity a = home();
        assertFalse(locked(shadowOf(a).getOptionsMenu()));
        PopupMenu popup = new PopupMenu(a, a.findViewById(R.id.button_iptv_channels));
        CastAccessGateHelper.inflateCastMenu(a, a.getMenuInflater(), popup.getMenu());
        assertFalse(locked(popup.getMenu()));
        assertFalse(CastAccessGateHelper.handleLockedCastMenuItem(a, new RoboMenuItem(R.id.media_route_menu_item)));
        MediaRouteButton allowed = new MediaRouteButton(a);
        CastAccessGateHelper.setupPlayerCastButton(a, allowed);
        assertFalse(allowed.hasOnClickListeners());
        assertNull(ShadowDialog.getLatestDialog());

        // subscribed FALSE with the same id revokes access at the next inflate. The handler still
        // returns false for any item other than the cast item. The player button is made visible,
        // and a click opens the dialog instead of routing.
        plan("FALSE", "7", "99");
        popup = new PopupMenu(a, a.findViewById(R.id.button_iptv_channels));
        CastAccessGateHelper.inflateCastMenu(a, a.getMenuInflater(), popup.getMenu());
        assertTrue(locked(popup.getMenu()));
        assertFalse(CastAccessGateHelper.handleLockedCastMenuItem(a, new RoboMenuItem(R.id.button_iptv_channels)));
        MediaRouteButton button = new MediaRouteButton(a);
        button.setVisibility(View.GONE);
        CastAccessGateHelper.setupPlayerCastButton(a, button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void isCastAllowedByIdOrPrice() {
        HomeActivity a = home();
        assertTrue(CastAccessGateHelper.isCastAllowed(a));          // nothing required
        require("-5", "Gold", "abc");
        assertTrue(CastAccessGateHelper.isCastAllowed(a));          // no usable id or price
        require("7", "", "");
        assertFalse(CastAccessGateHelper.isCastAllowed(a));         // not subscribed
        plan("TRUE", "3", "999");
        assertFalse(CastAccessGateHelper.isCastAllowed(a));         // id only: price does not help
        plan("TRUE", "7", "1");
        assertTrue(CastAccessGateHelper.isCastAllowed(a));
        require("7", "", "199");
        plan("TRUE", "3", "199");
        assertTrue(CastAccessGateHelper.isCastAllowed(a));          // at the required price
        plan("TRUE", "3", "149");
        assertFalse(CastAccessGateHelper.isCastAllowed(a));
        plan("FALSE", "7", "249");
        assertFalse(CastAccessGateHelper.isCastAllowed(a));
    }

    @Test
    public void dialogCardsSelectPolicyAndVideo() {
        // With the Google Play and QR switches on, exactly the payg and QR cards are expected to
        // show, and every other payment card stays hidden.
        require("7", "Gold", "199");
        prefs.setString("APP_GPLAY_ENABLED", "TRUE");
        prefs.setString("APP_QR_PAYMENT_ENABLED", "TRUE");
        prefs.setString("APP_QR_VIDEO_URL", "https://video.example/how");
        HomeActivity a = home();
        Dialog d = openDialog(a);
        assertEquals(View.VISIBLE, shown(d, R.id.card_view_payg));
        assertEquals(View.VISIBLE, shown(d, R.id.card_view_qr_payment));
        for (int id : new int[]{R.id.payOnline, R.id.card_view_cash, R.id.card_view_instamojo_payment,
                R.id.card_view_paypal, R.id.card_view_credit_card}) {
            assertEquals(View.GONE, shown(d, id));
        }

        // The policy link opens RefundActivity, and the video link fires an ACTION_VIEW intent for
        // the configured video URL.
        d.findViewById(R.id.text_view_policy).performClick();
        assertEquals(RefundActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.watchVideo).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/how", video.getDataString());

        // While LOGGED is unset, selecting the QR card routes to LoginActivity and leaves the
        // dialog open.
        d.findViewById(R.id.card_view_qr_payment).performClick();
        assertEquals(LoginActivity.class.getName(), select(a, d).getComponent().getClassName());
        assertTrue(d.isShowing());

        prefs.setString("LOGGED", "TRUE");
        // Once LOGGED is TRUE the same click starts PlansActivity, passing the method code and the
        // required pack as extras, and then dismisses the dialog.
        Intent plans = select(a, d);
        assertEquals(PlansActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("qr", plans.getStringExtra("method"));
        assertEquals(7, CastAccessGateHelper.getRequiredPackId(plans));
        assertEquals("Gold", CastAccessGateHelper.getRequiredPackName(plans));
        assertEquals("199", CastAccessGateHelper.getRequiredPackPrice(plans));
        // No currency is shown because APP_CURRENCY is unset here, and unlike the dialog text this
        // message has no final full stop.
        assertEquals("Gold (199) required for Cast", CastAccessGateHelper.getAccessMessage(plans));
        assertFalse(d.isShowing());
    }

    @Test
    public void defaultMethodByPriorityAndNoneEnabled() {
        // Only a price is required and no name is set, so the dialog names "Premium plan". With no
        // payment switch on, selecting shows a toast and starts nothing.
        require("", "", "50");
        prefs.setString("LOGGED", "TRUE");
        HomeActivity a = home();
        Dialog d = openDialog(a);
        assertEquals("Premium plan or higher plan required for Cast.",
                ((TextView) d.findViewById(R.id.text_view_policy_2)).getText().toString());
        d.findViewById(R.id.relative_layout_select_method).performClick();
        assertEquals("Select payment method", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Each step turns on one more switch and leaves the earlier ones on, and the expected code
        // is always the newest one. So the default ranks im over gp over pg over qr over cash.
        String[][] order = {{"APP_CASH_ENABLED", "cash"}, {"APP_QR_PAYMENT_ENABLED", "qr"},
                {"APP_PAYG_ENABLED", "pg"}, {"APP_GPLAY_ENABLED", "gp"}, {"APP_MULTI_GATEWAY_ENABLED", "im"}};
        for (String[] step : order) {
            prefs.setString(step[0], "TRUE");
            Intent plans = select(a, openDialog(a));
            assertEquals(step[1], plans.getStringExtra("method"));
            // The required id is empty here, so no id extra is added.
            assertFalse(plans.hasExtra(CastAccessGateHelper.EXTRA_CAST_REQUIRED_PACK_ID));
        }
    }
}
