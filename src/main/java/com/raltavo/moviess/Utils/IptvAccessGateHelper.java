/*
 * Carries the plan that a refused IPTV user needs from screen to screen, and keeps that user's
 * channel across a payment so it can be opened again. putRequiredPlanExtras writes the plan into
 * Intent extras and the get methods read it back. showSubscribeDialog offers the payment cards and
 * passes those extras on to PlansActivity. On the stored side, savePendingIptvPlayback keeps the
 * channel in PrefManager, armResumeAfterPayment marks that a payment started, and
 * takeResumeIntent, which HomeActivity.onResume calls, turns the channel into an intent once
 * access exists. The save must come before the arm, since every save clears the mark.
 */
package com.raltavo.moviess.Utils;

import ah.e_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;
import com.raltavo.moviess.ui.activities.LoginActivity;
import com.raltavo.moviess.ui.activities.PlansActivity;

/**
 * The IPTV twin of CastAccessGateHelper's extras, under keys of its own so that PlansActivity can
 * tell the two flows apart. It also keeps the channel a refused user wanted, so that the app can
 * open it again once a payment gives access.
 */
public final class IptvAccessGateHelper {

    /**
     * The pack id is an int extra; the name, price and message are String extras.
     */
    public static final String EXTRA_IPTV_REQUIRED_PACK_ID = "IPTV_REQUIRED_PACK_ID";
    public static final String EXTRA_IPTV_REQUIRED_PACK_NAME = "IPTV_REQUIRED_PACK_NAME";
    public static final String EXTRA_IPTV_REQUIRED_PACK_PRICE = "IPTV_REQUIRED_PACK_PRICE";
    public static final String EXTRA_IPTV_ACCESS_MESSAGE = "IPTV_ACCESS_MESSAGE";

    /**
     * These are the PrefManager keys of the pending channel. takeResumeIntent removes them all
     * from one list, so a key added here must be added to that list too.
     */
    private static final String KEY_PENDING_CHANNEL_ID = "PENDING_IPTV_CHANNEL_ID";
    private static final String KEY_PENDING_CHANNEL_NAME = "PENDING_IPTV_CHANNEL_NAME";
    private static final String KEY_PENDING_CHANNEL_GROUP = "PENDING_IPTV_CHANNEL_GROUP";
    private static final String KEY_PENDING_CHANNEL_LOGO = "PENDING_IPTV_CHANNEL_LOGO";
    private static final String KEY_PENDING_AUTO_PLAY = "PENDING_IPTV_AUTO_PLAY";
    private static final String KEY_PENDING_PACK_ID = "PENDING_IPTV_PACK_ID";
    private static final String KEY_PENDING_PACK_NAME = "PENDING_IPTV_PACK_NAME";
    private static final String KEY_PENDING_PACK_PRICE = "PENDING_IPTV_PACK_PRICE";
    private static final String KEY_PENDING_MESSAGE = "PENDING_IPTV_MESSAGE";
    private static final String KEY_RESUME_ARMED = "PENDING_IPTV_RESUME_ARMED";

    private IptvAccessGateHelper() {
    }

    /**
     * The context that the pending playback is kept through.
     */
    public static class ContextWrapper extends android.content.ContextWrapper {
        /**
         * savePendingIptvPlayback and armResumeAfterPayment take this type rather than a plain
         * Context, so callers wrap theirs first, e.g. new
         * IptvAccessGateHelper.ContextWrapper(activity).
         */
        public ContextWrapper(Context base) {
            super(base);
        }
    }

    /**
     * Drops a non-positive id and empty strings, so readers fall back to 0 or "".
     */
    public static void putRequiredPlanExtras(
            Intent intent,
            int planId,
            String planName,
            String planPrice,
            String message) {
        // A null intent is left alone. Example: planId 0, name " Gold ", price "" and message null
        // put only the name extra, untrimmed. getRequiredPackId then returns 0 and
        // getRequiredPackName returns "Gold".
        if (intent == null) return;
        if (planId > 0) {
            intent.putExtra(EXTRA_IPTV_REQUIRED_PACK_ID, planId);
        }
        if (!TextUtils.isEmpty(planName)) {
            intent.putExtra(EXTRA_IPTV_REQUIRED_PACK_NAME, planName);
        }
        if (!TextUtils.isEmpty(planPrice)) {
            intent.putExtra(EXTRA_IPTV_REQUIRED_PACK_PRICE, planPrice);
        }
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_IPTV_ACCESS_MESSAGE, message);
        }
    }

    /**
     * The message alone does not count: an intent that carries only EXTRA_IPTV_ACCESS_MESSAGE
     * gives false. When putRequiredPlanExtras wrote the extras, the id's presence alone means a
     * positive id.
     */
    public static boolean hasRequiredPlanExtras(Intent intent) {
        if (intent == null) return false;
        return intent.hasExtra(EXTRA_IPTV_REQUIRED_PACK_ID)
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_IPTV_REQUIRED_PACK_NAME))
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_IPTV_REQUIRED_PACK_PRICE));
    }

    public static int getRequiredPackId(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_IPTV_REQUIRED_PACK_ID, 0);
    }

    public static String getRequiredPackName(Intent intent) {
        return stringExtra(intent, EXTRA_IPTV_REQUIRED_PACK_NAME);
    }

    public static String getRequiredPackPrice(Intent intent) {
        return stringExtra(intent, EXTRA_IPTV_REQUIRED_PACK_PRICE);
    }

    public static String getAccessMessage(Intent intent) {
        return stringExtra(intent, EXTRA_IPTV_ACCESS_MESSAGE);
    }

    /**
     * Keeps the refused channel. A new refusal disarms any earlier resume: it is armed again only
     * when a payment for this one starts.
     */
    public static void savePendingIptvPlayback(
            ContextWrapper context,
            int channelId,
            String channelName,
            String channelGroup,
            String channelLogo,
            boolean autoPlay,
            int packId,
            String packName,
            String packPrice,
            String message) {
        // Every field is overwritten, so a second refusal fully replaces the first channel.
        // Strings are trimmed and null becomes "". PrefManager has no boolean setter, so autoPlay
        // is stored as "TRUE" or "FALSE".
        PrefManager prefManager = new PrefManager(context);
        prefManager.setInt(KEY_PENDING_CHANNEL_ID, channelId);
        prefManager.setString(KEY_PENDING_CHANNEL_NAME, safe(channelName));
        prefManager.setString(KEY_PENDING_CHANNEL_GROUP, safe(channelGroup));
        prefManager.setString(KEY_PENDING_CHANNEL_LOGO, safe(channelLogo));
        prefManager.setString(KEY_PENDING_AUTO_PLAY, autoPlay ? "TRUE" : "FALSE");
        prefManager.setInt(KEY_PENDING_PACK_ID, packId);
        prefManager.setString(KEY_PENDING_PACK_NAME, safe(packName));
        prefManager.setString(KEY_PENDING_PACK_PRICE, safe(packPrice));
        prefManager.setString(KEY_PENDING_MESSAGE, safe(message));
        prefManager.remove(KEY_RESUME_ARMED);
    }

    public static void armResumeAfterPayment(ContextWrapper context) {
        // Nothing is checked here. Arming with no saved channel leaves the channel id at 0, and
        // takeResumeIntent then returns null.
        new PrefManager(context).setString(KEY_RESUME_ARMED, "TRUE");
    }

    /**
     * Once a payment was started for the saved channel and the user now has access, returns the
     * intent that opens that channel again and forgets it; otherwise null. Access means the
     * subscription flags and, where a required pack was saved, that pack as the current plan.
     */
    public static Intent takeResumeIntent(Context context) {
        PrefManager prefManager = new PrefManager(context);
        int channelId = prefManager.getInt(KEY_PENDING_CHANNEL_ID);
        int packId = prefManager.getInt(KEY_PENDING_PACK_ID);
        SubscriptionAccessManager.PlanDetails plan =
                new SubscriptionAccessManager(context).getCurrentPlanDetails();
        // All four conditions must hold. Example: armed, channel 42, saved pack 3 and a subscribed
        // plan 5 give null. Plan 3 builds the intent, and so does any subscribed plan when the
        // saved pack is 0. A null return removes nothing, so the pending channel waits for a later
        // call.
        if (!"TRUE".equals(prefManager.getString(KEY_RESUME_ARMED)) || channelId <= 0
                || !plan.isSubscribed() || (packId > 0 && plan.getPlanId() != packId)) {
            return null;
        }
        Intent intent = new Intent(context, IptvChannelStreamsActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_name", prefManager.getString(KEY_PENDING_CHANNEL_NAME));
        intent.putExtra("channel_group", prefManager.getString(KEY_PENDING_CHANNEL_GROUP));
        intent.putExtra("channel_logo", prefManager.getString(KEY_PENDING_CHANNEL_LOGO));
        // Stored strings read back as "" for a key that was never set, and the auto-play flag is
        // true only for a stored "TRUE".
        intent.putExtra("iptv_auto_play_first_if_single",
                "TRUE".equals(prefManager.getString(KEY_PENDING_AUTO_PLAY)));
        // Clearing every key, the armed mark included, makes the resume happen once: the next call
        // reads channel id 0 and returns null.
        for (String key : new String[]{KEY_PENDING_CHANNEL_ID, KEY_PENDING_CHANNEL_NAME,
                KEY_PENDING_CHANNEL_GROUP, KEY_PENDING_CHANNEL_LOGO, KEY_PENDING_AUTO_PLAY,
                KEY_PENDING_PACK_ID, KEY_PENDING_PACK_NAME, KEY_PENDING_PACK_PRICE,
                KEY_PENDING_MESSAGE, KEY_RESUME_ARMED}) {
            prefManager.remove(key);
        }
        return intent;
    }

    /**
     * The subscribe dialog of a refused IPTV user: the payment cards of the Cast dialog, then
     * PlansActivity with the chosen method and the required-plan extras that source carries.
     */
    public static void showSubscribeDialog(Activity activity, Intent source) {
        PrefManager prefManager = new PrefManager(activity.getApplicationContext());
        String message = getAccessMessage(source);
        // The one-element array is handed to bindPaymentCards and read by the click listener, so
        // both share one choice that can change, which a plain local could not be inside a lambda.
        final String[] selectedPaymentMethod =
                new String[]{CastAccessGateHelper.chooseDefaultPaymentMethod(prefManager)};

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_subscribe);
        ((TextView) dialog.findViewById(R.id.text_view_policy_2)).setText(
                TextUtils.isEmpty(message) ? "A subscription is required to watch IPTV channels." : message);
        // The general content is hidden and the payment-method section shown, so the dialog opens
        // straight on the cards under the access message. A fixed IPTV text stands in when source
        // has no message.
        dialog.findViewById(R.id.dialog_content).setVisibility(View.GONE);
        dialog.findViewById(R.id.payment_methode).setVisibility(View.VISIBLE);
        CastAccessGateHelper.bindPaymentCards(activity, dialog, prefManager, selectedPaymentMethod);

        dialog.findViewById(R.id.relative_layout_select_method).setOnClickListener(v -> {
            String method = selectedPaymentMethod[0];
            // The literal text "null" is refused along with an empty value, so a method stored as
            // that word counts as no choice.
            if (TextUtils.isEmpty(method) || "null".equals(method)) {
                e_2.d(activity, "Select payment method", Toast.LENGTH_LONG, true).show();
                return;
            }
            // A user whose LOGGED setting is not "TRUE" is sent to LoginActivity. The dialog is
            // not dismissed, so it is still showing when the user comes back.
            if (!"TRUE".equals(prefManager.getString("LOGGED"))) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
            Intent intent = new Intent(activity, PlansActivity.class);
            intent.putExtra("method", method);
            // The plan extras are copied from source onto the new intent. putRequiredPlanExtras
            // again drops a 0 id and empty strings, so values absent in source stay absent.
            putRequiredPlanExtras(intent, getRequiredPackId(source), getRequiredPackName(source),
                    getRequiredPackPrice(source), message);
            activity.startActivity(intent);
            dialog.dismiss();
        });
        dialog.show();
    }

    private static String stringExtra(Intent intent, String key) {
        return intent == null ? "" : safe(intent.getStringExtra(key));
    }

    private static String safe(String value) {
        // Trims the value and turns null into "", so the getters and the saved fields never hold
        // null.
        return value == null ? "" : value.trim();
    }
}
