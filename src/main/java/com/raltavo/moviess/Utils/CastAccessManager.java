/*
 * Decides whether casting is allowed, and builds the messages and intent extras that explain a
 * refusal. The required plan's id, name and price are read from PrefManager on every call, with no
 * caching. Every string passes through safe, so a null becomes empty and whitespace is trimmed.
 * hasCastAccess compares these requirements with the current plan from SubscriptionAccessManager.
 * putRequiredPlanExtras copies them into an Intent, and the Intent getters read them back on the
 * receiving side, returning empty or zero when the intent or extra is absent.
 */
package com.raltavo.moviess.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raltavo.moviess.Provider.PrefManager;

public final class CastAccessManager {

    /**
     * Intent extra keys written by putRequiredPlanExtras and read by the matching getters, so
     * sender and receiver must share these constants.
     */
    public static final String EXTRA_CAST_ACCESS_MESSAGE = "CAST_ACCESS_MESSAGE";
    public static final String EXTRA_CAST_REQUIRED_PACK_ID = "CAST_REQUIRED_PACK_ID";
    public static final String EXTRA_CAST_REQUIRED_PACK_NAME = "CAST_REQUIRED_PACK_NAME";
    public static final String EXTRA_CAST_REQUIRED_PACK_PRICE = "CAST_REQUIRED_PACK_PRICE";

    /**
     * Preference keys whose values are stored as strings, so the id and price are parsed on each
     * read.
     */
    private static final String KEY_APP_CURRENCY = "APP_CURRENCY";
    private static final String KEY_REQUIRED_PLAN_ID = "APP_CAST_REQUIRED_PLAN_ID";
    private static final String KEY_REQUIRED_PLAN_NAME = "APP_CAST_REQUIRED_PLAN_NAME";
    private static final String KEY_REQUIRED_PLAN_PRICE = "APP_CAST_REQUIRED_PLAN_PRICE";

    private CastAccessManager() {
    }

    /**
     * Picks the most specific text available: name with price (plus currency if set), then name
     * alone, then a line for an id-only requirement, then a general fallback. For example name
     * Gold, price 4.99 and currency USD give Required plan for casting: Gold (4.99 USD). A price
     * with no name is never shown.
     */
    public static String buildRequiredPlanMessage(Context context) {
        PrefManager prefManager = new PrefManager(context.getApplicationContext());
        String requiredPlanName = getRequiredPlanName(context);
        String requiredPlanPrice = getRequiredPlanPrice(context);
        String currency = safe(prefManager.getString(KEY_APP_CURRENCY));

        if (!TextUtils.isEmpty(requiredPlanName) && !TextUtils.isEmpty(requiredPlanPrice)) {
            if (!TextUtils.isEmpty(currency)) {
                return "Required plan for casting: " + requiredPlanName + " (" + requiredPlanPrice + " " + currency + ")";
            }
            return "Required plan for casting: " + requiredPlanName + " (" + requiredPlanPrice + ")";
        }

        if (!TextUtils.isEmpty(requiredPlanName)) {
            return "Required plan for casting: " + requiredPlanName;
        }

        if (getRequiredPlanId(context) > 0) {
            return "Required plan for casting is not active on your account.";
        }

        return "Casting is not available for your current plan.";
    }

    public static String getAccessMessage(Intent intent) {
        if (intent == null) {
            return "";
        }
        return safe(intent.getStringExtra(EXTRA_CAST_ACCESS_MESSAGE));
    }

    public static int getRequiredPackId(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_CAST_REQUIRED_PACK_ID, 0);
    }

    public static String getRequiredPackName(Intent intent) {
        if (intent == null) {
            return "";
        }
        return safe(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_NAME));
    }

    public static String getRequiredPackPrice(Intent intent) {
        if (intent == null) {
            return "";
        }
        return safe(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_PRICE));
    }

    /**
     * Returns 0 for a missing, non-numeric or negative stored value, so callers can treat any
     * positive result as a configured id; both -3 and abc give 0.
     */
    public static int getRequiredPlanId(Context context) {
        PrefManager prefManager = new PrefManager(context.getApplicationContext());
        String raw = safe(prefManager.getString(KEY_REQUIRED_PLAN_ID));
        if (TextUtils.isEmpty(raw)) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String getRequiredPlanName(Context context) {
        PrefManager prefManager = new PrefManager(context.getApplicationContext());
        return safe(prefManager.getString(KEY_REQUIRED_PLAN_NAME));
    }

    public static String getRequiredPlanPrice(Context context) {
        PrefManager prefManager = new PrefManager(context.getApplicationContext());
        return safe(prefManager.getString(KEY_REQUIRED_PLAN_PRICE));
    }

    /**
     * Casting is open when no requirement is set: id 0, empty name, and a price that is zero or
     * unparseable. Otherwise the user must be subscribed and match any one of: the same positive
     * plan id, the same normalized name, or a plan price at least the required price. For example,
     * a required price of 5 is met by a subscribed plan priced 9.99 even when ids and names
     * differ.
     */
    public static boolean hasCastAccess(Context context, SubscriptionAccessManager subscriptionAccessManager) {
        int requiredPlanId = getRequiredPlanId(context);
        String requiredPlanName = getRequiredPlanName(context);
        double requiredPlanPrice = parsePrice(getRequiredPlanPrice(context));

        if (requiredPlanId <= 0 && TextUtils.isEmpty(requiredPlanName) && requiredPlanPrice <= 0) {
            return true;
        }

        // A caller may pass null, in which case a manager is built on the application context.
        SubscriptionAccessManager manager = subscriptionAccessManager != null
                ? subscriptionAccessManager
                : new SubscriptionAccessManager(context.getApplicationContext());
        SubscriptionAccessManager.PlanDetails currentPlan = manager.getCurrentPlanDetails();
        if (currentPlan == null || !currentPlan.isSubscribed()) {
            return false;
        }

        if (requiredPlanId > 0 && currentPlan.getPlanId() > 0 && currentPlan.getPlanId() == requiredPlanId) {
            return true;
        }

        if (isSamePlanName(currentPlan.getPlanName(), requiredPlanName)) {
            return true;
        }

        return requiredPlanPrice > 0 && currentPlan.getPlanPrice() > 0
                && currentPlan.getPlanPrice() >= requiredPlanPrice;
    }

    /**
     * The id is tested by presence, not value, because putRequiredPlanExtras writes it only when
     * positive. Name and price must be non-empty to count.
     */
    public static boolean hasRequiredPlanExtras(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.hasExtra(EXTRA_CAST_REQUIRED_PACK_ID)
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_NAME))
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_PRICE));
    }

    /**
     * Empty names never match, so an unset required name cannot equal an unset current plan name.
     */
    private static boolean isSamePlanName(String left, String right) {
        String leftNorm = normalizePlanName(left);
        String rightNorm = normalizePlanName(right);
        return !TextUtils.isEmpty(leftNorm) && leftNorm.equals(rightNorm);
    }

    private static String normalizePlanName(String value) {
        String normalized = safe(value);
        if (TextUtils.isEmpty(normalized)) {
            return "";
        }
        // Collapses whitespace runs and ignores case, so Gold  Plan and gold plan compare equal.
        return normalized.replaceAll("\\s+", " ").trim().toLowerCase();
    }

    /**
     * Text that does not parse, such as 4,99, yields 0, which callers treat as no price
     * requirement.
     */
    private static double parsePrice(String value) {
        String normalized = safe(value);
        if (TextUtils.isEmpty(normalized)) {
            return 0;
        }
        try {
            return Double.parseDouble(normalized);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Each extra is written only when it has a value; absent extras fall back to the defaults in
     * the getters.
     */
    public static void putRequiredPlanExtras(Intent intent, Context context, String message) {
        if (intent == null || context == null) {
            return;
        }

        int requiredPlanId = getRequiredPlanId(context);
        String requiredPlanName = getRequiredPlanName(context);
        String requiredPlanPrice = getRequiredPlanPrice(context);

        if (requiredPlanId > 0) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_ID, requiredPlanId);
        }
        if (!TextUtils.isEmpty(requiredPlanName)) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_NAME, requiredPlanName);
        }
        if (!TextUtils.isEmpty(requiredPlanPrice)) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_PRICE, requiredPlanPrice);
        }
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_CAST_ACCESS_MESSAGE, message);
        }
    }

    /**
     * Because of this trimming, every stored or extra string is compared and shown without
     * surrounding whitespace.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
