/*
 * Follows a refused IPTV channel back through the home screen. The streams screen is refused, and
 * its intent to HomeActivity is delivered to an already running home with newIntent. The subscribe
 * dialog then leads to plans and payment, and each later resume of home decides whether to reopen
 * the channel. That decision reads prefs shared through PrefManager and the state saved by
 * IptvAccessGateHelper, so the order of pref writes and resumes matters. The second test sends a
 * logged-out user to login and shows that a saved channel with no armed payment never resumes.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;
import com.raltavo.moviess.ui.activities.LoginActivity;
import com.raltavo.moviess.ui.activities.PlansActivity;
import com.raltavo.moviess.ui.activities.QrPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Back home after a refusal, the subscribe dialog, and the resume after payment. */
@RunWith(RobolectricTestRunner.class)
public class IptvResumeTest extends IptvServerBase {

    /**
     * Pops the next intent home started, or gives null when there is none, so each start is seen
     * only once.
     */
    static Intent started(ActivityController<HomeActivity> home) {
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void refusedUserPaysForTheRequiredPlanAndIsTakenBackToTheChannelOnce() throws Exception {
        // Turns on the payment flags so the QR payment card can be chosen in the dialog below.
        prefs("APP_GPLAY_ENABLED", "TRUE", "APP_QR_PAYMENT_ENABLED", "TRUE");
        reply("/streams", 403, "{'code':403,'access_message':'Gold needed'," + PLAN + "}");
        reply("/upi", 200, "{'response':[{'link':'me@upi'},{'link':'http://video'}]}");
        reply("/plans", 200, "[{'id':1,'title':'Basic','price':99,'duration':30},"
                + "{'id':3,'title':'Gold','price':199,'duration':30}]");
        // Home is built and left paused so that it stands as the existing screen behind the
        // channel.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause();
        // The streams reply is a 403 with plan 3, so the channel screen saves channel 5 and starts
        // HomeActivity with the required plan.
        loaded(Robolectric.buildActivity(IptvChannelStreamsActivity.class, channel(true)).setup().get());

        // Delivers that intent to the existing home and resumes it, which opens the subscribe
        // dialog showing the access message.
        home.newIntent(next()).resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Gold needed", ((TextView) dialog.findViewById(R.id.text_view_policy_2)).getText().toString());
        // QR payment is picked first; the select control then opens plans with method "qr" and the
        // plan 3 extras carried over.
        dialog.findViewById(R.id.card_view_qr_payment).performClick();
        dialog.findViewById(R.id.relative_layout_select_method).performClick();
        Intent plans = started(home);
        assertStarted(PlansActivity.class, plans);
        assertEquals("qr", plans.getStringExtra("method"));
        assertPlan(plans, "Gold needed");

        PlansActivity plansScreen = Robolectric.buildActivity(PlansActivity.class, plans).setup().get();
        // The plans screen loads over the network, so the test polls until its list is visible.
        waitFor(() -> plansScreen.findViewById(R.id.relative_layout_plans).getVisibility() == View.VISIBLE);
        // No card is tapped: only required plan 3 is offered and it is preselected, so continuing
        // pays for it.
        plansScreen.findViewById(R.id.relative_layout_select_plan).performClick();
        Intent pay = next();
        assertStarted(QrPaymentActivity.class, pay);
        assertEquals(3, pay.getIntExtra("plan", 0));

        // Each pause and resume makes home check again; a pending payment alone starts nothing.
        home.pause().resume();
        assertNull(started(home)); // paid for, but no access yet
        prefs("SUBSCRIBED", "TRUE", "SUBSCRIPTION_PLAN_META_SOURCE", "api");
        // Plan 1 is below required plan 3, so this subscription is not enough.
        new PrefManager(app()).setInt("SUBSCRIPTION_PLAN_ID", 1);
        home.pause().resume();
        assertNull(started(home)); // subscribed, but to a lower plan
        // Committing the pending plan makes plan 3 active, and only then does the resume fire with
        // the saved channel's extras.
        new SubscriptionAccessManager(app()).commitPendingPlanAsActive(); // Gold's payment accepted
        home.pause().resume();
        Intent back = started(home);
        assertStarted(IptvChannelStreamsActivity.class, back);
        assertEquals(5, back.getIntExtra("channel_id", 0));
        assertEquals("Zee|News|" + logo() + "|true", back.getStringExtra("channel_name") + "|"
                + back.getStringExtra("channel_group") + "|" + back.getStringExtra("channel_logo") + "|"
                + back.getBooleanExtra("iptv_auto_play_first_if_single", false));
        // The resume is consumed by the first successful check, so another resume starts nothing.
        home.pause().resume();
        assertNull(started(home));
    }

    @Test
    public void loggedOutUserIsSentToLoginAndNoPaymentMeansNoResume() throws Exception {
        // Emptying LOGGED makes the user count as logged out.
        prefs("LOGGED", "", "APP_QR_PAYMENT_ENABLED", "TRUE");
        Intent refused = new Intent(app(), HomeActivity.class)
                .putExtra("OPEN_SUBSCRIBE_DIALOG_ON_RESUME", true);
        // The plan extras together with the flag make home open the subscribe dialog as soon as it
        // starts.
        IptvAccessGateHelper.putRequiredPlanExtras(refused, 3, "Gold", "199", "Gold needed");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, refused).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a login, continuing starts LoginActivity and leaves the dialog open.
        dialog.findViewById(R.id.relative_layout_select_method).performClick();
        assertStarted(LoginActivity.class, started(home));
        assertTrue(dialog.isShowing());

        // The channel was saved at the refusal, but no payment armed its resume.
        IptvAccessGateHelper.savePendingIptvPlayback(new IptvAccessGateHelper.ContextWrapper(app()),
                5, "Zee", "News", "", true, 3, "Gold", "199", "Gold needed");
        // Access is granted here, so the missing arm is the only reason nothing resumes.
        prefs("SUBSCRIBED", "TRUE");
        home.pause().resume();
        assertNull(started(home));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // not opened again
    }
}
