/*
 * Keeps the signed-in user's subscription state in shared preferences through PrefManager: string
 * flags, a ticket whose first dot-separated segment carries an exp time, the active plan's
 * metadata, and a plan chosen but not yet confirmed. Server data enters through
 * updateFromApiValues or applySubscriptionState, a purchase flow records
 * rememberPendingPlanSelection and later commitPendingPlanAsActive, and screens read
 * getCurrentPlanDetails or the access checks. ensureValidTicketAsync refreshes a missing or
 * near-expiry ticket through the check endpoint, and static lock, queue and flag make every
 * instance share one request in flight. Plan expiry falls back to the ticket's exp when no expiry
 * is stored or no api or local source is recorded.
 */
package com.raltavo.moviess.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.entity.ApiResponse;
import com.raltavo.moviess.entity.ApiValue;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionAccessManager {

    /**
     * These three keys are only read in this class, to tell whether a user is signed in and to
     * build the refresh request and the fingerprint.
     */
    private static final String KEY_TOKEN_USER = "TOKEN_USER";
    private static final String KEY_ID_USER = "ID_USER";
    private static final String KEY_LOGGED = "LOGGED";

    /**
     * Flag values are stored as strings and each check compares them against "TRUE" exactly, so
     * "true" or "1" count as not subscribed.
     */
    private static final String KEY_SUBSCRIBED = "SUBSCRIBED";
    private static final String KEY_NEW_SUBSCRIBE_ENABLED = "NEW_SUBSCRIBE_ENABLED";
    private static final String KEY_SUBSCRIPTION_TICKET = "SUBSCRIPTION_TICKET";

    // Plano atual
    private static final String KEY_SUB_PLAN_ID = "SUBSCRIPTION_PLAN_ID";
    private static final String KEY_SUB_PLAN_NAME = "SUBSCRIPTION_PLAN_NAME";
    private static final String KEY_SUB_PLAN_PRICE = "SUBSCRIPTION_PLAN_PRICE";
    private static final String KEY_SUB_PLAN_DURATION_DAYS = "SUBSCRIPTION_PLAN_DURATION_DAYS";
    private static final String KEY_SUB_PLAN_START_MS = "SUBSCRIPTION_PLAN_START_MS";
    private static final String KEY_SUB_PLAN_EXPIRE_MS = "SUBSCRIPTION_PLAN_EXPIRE_MS";
    /**
     * Holds "api" or "local"; getCurrentPlanDetails and the ticket fallback only treat the stored
     * plan fields as authoritative when one of these two is present.
     */
    private static final String KEY_SUB_PLAN_META_SOURCE = "SUBSCRIPTION_PLAN_META_SOURCE";

    // Plano pendente
    private static final String KEY_PENDING_SUB_PLAN_ID = "PENDING_SUBSCRIPTION_PLAN_ID";
    private static final String KEY_PENDING_SUB_PLAN_NAME = "PENDING_SUBSCRIPTION_PLAN_NAME";
    private static final String KEY_PENDING_SUB_PLAN_PRICE = "PENDING_SUBSCRIPTION_PLAN_PRICE";
    private static final String KEY_PENDING_SUB_PLAN_DURATION_DAYS = "PENDING_SUBSCRIPTION_PLAN_DURATION_DAYS";

    /**
     * Static, so every instance in the process shares one refresh queue and one in-flight request;
     * all three must only be touched while holding REFRESH_LOCK.
     */
    private static final Object REFRESH_LOCK = new Object();
    private static final List<EnsureTicketCallback> pendingCallbacks = new ArrayList<>();
    private static boolean refreshInProgress = false;

    private final Context appContext;
    private final PrefManager prefManager;

    public SubscriptionAccessManager(Context context) {
        // Keeps the application context rather than the caller's, so the manager can outlive an
        // Activity that created it.
        this.appContext = context.getApplicationContext();
        this.prefManager = new PrefManager(appContext);
    }

    /**
     * Immutable snapshot built by getCurrentPlanDetails; zero or empty fields mean the value was
     * not known when the snapshot was taken.
     */
    public static class PlanDetails {
        private final boolean subscribed;
        private final int planId;
        private final String planName;
        private final double planPrice;
        private final int durationDays;
        private final long startAtMs;
        private final long expireAtMs;

        public PlanDetails(
                boolean subscribed,
                int planId,
                String planName,
                double planPrice,
                int durationDays,
                long startAtMs,
                long expireAtMs
        ) {
            this.subscribed = subscribed;
            this.planId = planId;
            this.planName = planName;
            this.planPrice = planPrice;
            this.durationDays = durationDays;
            this.startAtMs = startAtMs;
            this.expireAtMs = expireAtMs;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public int getPlanId() {
            return planId;
        }

        public String getPlanName() {
            return planName;
        }

        public double getPlanPrice() {
            return planPrice;
        }

        public int getDurationDays() {
            return durationDays;
        }

        public long getStartAtMs() {
            return startAtMs;
        }

        public long getExpireAtMs() {
            return expireAtMs;
        }
    }

    /**
     * Only null is ignored; an empty string is stored and later makes isTicketMissingOrExpired
     * report true. The plan expiry is resynced because the new ticket may carry a different exp.
     */
    public void setSubscriptionTicket(String subscriptionTicket) {
        if (subscriptionTicket == null) return;

        prefManager.setString(KEY_SUBSCRIPTION_TICKET, subscriptionTicket);
        syncCurrentPlanExpiryFromTicket();
    }

    /**
     * The same value goes to both keys, so isSubscriptionUiEnabled and isSubscribedForAccess agree
     * right after this call.
     */
    public void setSubscriptionFlags(String subscribedFlag) {
        if (subscribedFlag == null) return;

        prefManager.setString(KEY_NEW_SUBSCRIBE_ENABLED, subscribedFlag);
        prefManager.setString(KEY_SUBSCRIBED, subscribedFlag);
    }

    /**
     * Removes the subscription flags, ticket, active plan and pending plan, but leaves the login
     * keys, so the user stays signed in as a non-subscriber.
     */
    public void clearSubscriptionState() {
        prefManager.remove(KEY_NEW_SUBSCRIBE_ENABLED);
        prefManager.remove(KEY_SUBSCRIPTION_TICKET);
        prefManager.remove(KEY_SUBSCRIBED);

        prefManager.remove(KEY_SUB_PLAN_ID);
        prefManager.remove(KEY_SUB_PLAN_NAME);
        prefManager.remove(KEY_SUB_PLAN_PRICE);
        prefManager.remove(KEY_SUB_PLAN_DURATION_DAYS);
        prefManager.remove(KEY_SUB_PLAN_START_MS);
        prefManager.remove(KEY_SUB_PLAN_EXPIRE_MS);
        prefManager.remove(KEY_SUB_PLAN_META_SOURCE);

        clearPendingPlanSelection();
    }

    /**
     * Empty flags are skipped, but an empty ticket is still written, which marks the ticket as
     * missing for the next refresh check.
     */
    public void applySubscriptionState(String subscriptionFlags, String subscriptionTicket) {
        if (!TextUtils.isEmpty(subscriptionFlags)) {
            setSubscriptionFlags(subscriptionFlags);
        }

        if (subscriptionTicket != null) {
            setSubscriptionTicket(subscriptionTicket);
        }
    }

    /**
     * True when either key holds exactly "TRUE"; isSubscribedForAccess looks at SUBSCRIBED alone.
     */
    public boolean isSubscriptionUiEnabled() {
        return "TRUE".equals(safeValue(prefManager.getString(KEY_SUBSCRIBED)))
                || "TRUE".equals(safeValue(prefManager.getString(KEY_NEW_SUBSCRIBE_ENABLED)));
    }

    /**
     * The callback always fires exactly once per call: immediately when no refresh is needed or
     * possible, otherwise after the shared request ends, whether it succeeds or fails.
     */
    public void ensureValidTicketAsync(apiRest apiService, int leewaySeconds, EnsureTicketCallback callback) {
        // A no-op stands in for a null callback so the queue and finishRefreshCallbacks never hold
        // null.
        final EnsureTicketCallback finalCallback = callback != null ? callback : new EnsureTicketCallback() {
            @Override
            public void onComplete() {
            }
        };

        // Guests and users without subscription UI need no ticket, so nothing is requested for
        // them.
        if (!isLoggedIn() || !isSubscriptionUiEnabled()) {
            finalCallback.onComplete();
            return;
        }

        if (!isTicketMissingOrExpired(leewaySeconds)) {
            finalCallback.onComplete();
            return;
        }

        Integer userId = getUserIdOrNull();
        int appVersionCode = getAppVersionCode();

        // Without a service, a numeric user id or a version code the request cannot be built; the
        // caller proceeds with the stale ticket.
        if (apiService == null || userId == null || appVersionCode == -1) {
            finalCallback.onComplete();
            return;
        }

        boolean startCall = false;

        // Every caller queues its callback, but only the first one to find no refresh running
        // starts the network call.
        synchronized (REFRESH_LOCK) {
            pendingCallbacks.add(finalCallback);
            if (!refreshInProgress) {
                refreshInProgress = true;
                startCall = true;
            }
        }

        // Later callers return here and are completed by the first caller's
        // finishRefreshCallbacks.
        if (!startCall) {
            return;
        }

        apiService.check(appVersionCode, userId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                finishRefreshCallbacks();
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A non-success status or empty body leaves the stored state untouched; the queued
                // callbacks still run.
                if (response.isSuccessful() && response.body() != null) {
                    updateFromApiValues(response.body().getValues());
                }
                finishRefreshCallbacks();
            }
        });
    }

    /**
     * Copies and clears the queue under the lock, then runs the callbacks outside it, so a
     * callback can call ensureValidTicketAsync again and start a new refresh without deadlocking.
     */
    private void finishRefreshCallbacks() {
        List<EnsureTicketCallback> callbacks;

        synchronized (REFRESH_LOCK) {
            refreshInProgress = false;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }

        for (int i = 0; i < callbacks.size(); i++) {
            try {
                // Exceptions are swallowed so one failing callback cannot stop the rest from
                // running.
                callbacks.get(i).onComplete();
            } catch (Exception ignored) {
            }
        }
    }

    public interface EnsureTicketCallback {
        void onComplete();
    }

    /**
     * Routes each name/value pair to a preference key; unknown names, null entries, empty names
     * and null values are skipped. Later entries with the same meaning overwrite earlier ones.
     */
    public void updateFromApiValues(List<ApiValue> values) {
        if (values == null) return;

        boolean updatedCurrentPlan = false;

        for (int i = 0; i < values.size(); i++) {
            ApiValue value = values.get(i);
            if (value == null) continue;

            String name = value.getName();
            String data = value.getValue();

            if (TextUtils.isEmpty(name) || data == null) continue;

            // These names match case-sensitively, while the plan names below match ignoring case.
            if ("subscription".equals(name) || "subscribed".equals(name)) {
                setSubscriptionFlags(data);
                continue;
            }

            if ("subscription_ticket".equals(name)) {
                setSubscriptionTicket(data);
                continue;
            }

            // Values are trimmed before parsing; an unparsable value is skipped and does not mark
            // the plan as updated.
            if (equalsAnyIgnoreCase(name, "subscription_plan_id", "current_plan_id", "plan_id")) {
                Integer planId = tryParseInt(data);
                if (planId != null) {
                    prefManager.setInt(KEY_SUB_PLAN_ID, planId);
                    updatedCurrentPlan = true;
                }
                continue;
            }

            if (equalsAnyIgnoreCase(name, "subscription_plan_name", "current_plan_name", "plan_name", "subscription_name")) {
                if (!TextUtils.isEmpty(data)) {
                    prefManager.setString(KEY_SUB_PLAN_NAME, data);
                    updatedCurrentPlan = true;
                }
                continue;
            }

            if (equalsAnyIgnoreCase(name, "subscription_plan_price", "current_plan_price", "plan_price")) {
                Double planPrice = tryParseDouble(data);
                if (planPrice != null) {
                    // Stored in Double's string form, so " 9.90 " is saved as "9.9".
                    prefManager.setString(KEY_SUB_PLAN_PRICE, String.valueOf(planPrice));
                    updatedCurrentPlan = true;
                }
                continue;
            }

            if (equalsAnyIgnoreCase(name,
                    "subscription_plan_duration",
                    "subscription_duration_days",
                    "plan_duration",
                    "plan_duration_days")) {
                Integer durationDays = tryParseInt(data);
                // Zero or negative durations are ignored.
                if (durationDays != null && durationDays > 0) {
                    prefManager.setInt(KEY_SUB_PLAN_DURATION_DAYS, durationDays);
                    updatedCurrentPlan = true;
                }
                continue;
            }

            if (equalsAnyIgnoreCase(name,
                    "subscription_start",
                    "subscription_start_at",
                    "plan_start",
                    "plan_started_at")) {
                // Accepts epoch seconds, epoch milliseconds or one of the date patterns; results
                // of zero or below are dropped.
                Long startAtMs = parseFlexibleDateToMillis(data);
                if (startAtMs != null && startAtMs > 0L) {
                    prefManager.setLong(KEY_SUB_PLAN_START_MS, startAtMs);
                    updatedCurrentPlan = true;
                }
                continue;
            }

            if (equalsAnyIgnoreCase(name,
                    "subscription_expire",
                    "subscription_expire_at",
                    "subscription_end",
                    "subscription_end_at",
                    "plan_expire",
                    "plan_expiry")) {
                Long expireAtMs = parseFlexibleDateToMillis(data);
                if (expireAtMs != null && expireAtMs > 0L) {
                    prefManager.setLong(KEY_SUB_PLAN_EXPIRE_MS, expireAtMs);
                    updatedCurrentPlan = true;
                }
            }
        }

        // The source becomes "api" only when at least one plan field parsed; flags or a ticket
        // alone leave the source as it was.
        if (updatedCurrentPlan) {
            prefManager.setString(KEY_SUB_PLAN_META_SOURCE, "api");
        }

        // Runs last so a ticket received in this batch can fill in the expiry when no api or local
        // expiry is stored.
        syncCurrentPlanExpiryFromTicket();
    }

    /**
     * A null id, empty name or non-positive duration leaves any earlier pending value in place,
     * while the price is always overwritten.
     */
    public void rememberPendingPlanSelection(Integer planId, String planName, double planPrice, int durationDays) {
        if (planId != null) {
            prefManager.setInt(KEY_PENDING_SUB_PLAN_ID, planId);
        }

        if (!TextUtils.isEmpty(planName)) {
            prefManager.setString(KEY_PENDING_SUB_PLAN_NAME, planName);
        }

        prefManager.setString(KEY_PENDING_SUB_PLAN_PRICE, String.valueOf(planPrice));

        if (durationDays > 0) {
            prefManager.setInt(KEY_PENDING_SUB_PLAN_DURATION_DAYS, durationDays);
        }
    }

    public void clearPendingPlanSelection() {
        prefManager.remove(KEY_PENDING_SUB_PLAN_ID);
        prefManager.remove(KEY_PENDING_SUB_PLAN_NAME);
        prefManager.remove(KEY_PENDING_SUB_PLAN_PRICE);
        prefManager.remove(KEY_PENDING_SUB_PLAN_DURATION_DAYS);
    }

    /**
     * Copies each pending field that is set onto the active plan, starts the plan now, marks it
     * local and clears the pending selection. Fields without a valid pending value keep the active
     * plan's previous value.
     */
    public void commitPendingPlanAsActive() {
        int pendingPlanId = prefManager.getInt(KEY_PENDING_SUB_PLAN_ID);
        String pendingPlanName = prefManager.getString(KEY_PENDING_SUB_PLAN_NAME);
        String pendingPlanPrice = prefManager.getString(KEY_PENDING_SUB_PLAN_PRICE);
        int pendingDurationDays = prefManager.getInt(KEY_PENDING_SUB_PLAN_DURATION_DAYS);

        if (pendingPlanId > 0) {
            prefManager.setInt(KEY_SUB_PLAN_ID, pendingPlanId);
        }

        if (!TextUtils.isEmpty(pendingPlanName)) {
            prefManager.setString(KEY_SUB_PLAN_NAME, pendingPlanName);
        }

        if (!TextUtils.isEmpty(pendingPlanPrice)) {
            prefManager.setString(KEY_SUB_PLAN_PRICE, pendingPlanPrice);
        }

        if (pendingDurationDays > 0) {
            prefManager.setInt(KEY_SUB_PLAN_DURATION_DAYS, pendingDurationDays);
        }

        // The start is the device clock at commit time, not a server time.
        long startAtMs = System.currentTimeMillis();
        prefManager.setLong(KEY_SUB_PLAN_START_MS, startAtMs);
        prefManager.setString(KEY_SUB_PLAN_META_SOURCE, "local");

        if (pendingDurationDays > 0) {
            // DAY_IN_MILLIS is a long, so is the product. A 30-day plan gives start + 2,592,000,000 ms.
            long expireAtMs = startAtMs + (pendingDurationDays * DateUtils.DAY_IN_MILLIS);
            prefManager.setLong(KEY_SUB_PLAN_EXPIRE_MS, expireAtMs);
        } else {
            // With no duration the expiry comes from the ticket, but since the source is now
            // "local" that only happens when no expiry is stored yet.
            syncCurrentPlanExpiryFromTicket();
        }

        // Cleared last, after every pending value has been read.
        clearPendingPlanSelection();
    }

    /**
     * Overwrites the plan expiry with the ticket's exp in milliseconds when the ticket has a
     * positive exp and the fallback rule allows it.
     */
    public void syncCurrentPlanExpiryFromTicket() {
        long ticketExpiryMs = parseTicketExpiryToMillis(getSubscriptionTicket());
        if (ticketExpiryMs > 0L && shouldUseTicketExpiryAsPlanFallback()) {
            prefManager.setLong(KEY_SUB_PLAN_EXPIRE_MS, ticketExpiryMs);
        }
    }

    public PlanDetails getCurrentPlanDetails() {
        // Synced first so the snapshot reflects the latest ticket.
        syncCurrentPlanExpiryFromTicket();

        boolean subscribed = isSubscriptionUiEnabled();
        String source = safeValue(prefManager.getString(KEY_SUB_PLAN_META_SOURCE));

        // Without an api or local source, id, name, price, duration and start are reported as zero
        // or empty.
        boolean hasStoredPlanData = "api".equalsIgnoreCase(source) || "local".equalsIgnoreCase(source);

        int planId = hasStoredPlanData ? prefManager.getInt(KEY_SUB_PLAN_ID) : 0;
        String planName = hasStoredPlanData ? safeValue(prefManager.getString(KEY_SUB_PLAN_NAME)) : "";

        double planPrice = 0d;
        // An unparsable stored price yields 0 rather than an error.
        try {
            String rawPrice = hasStoredPlanData ? prefManager.getString(KEY_SUB_PLAN_PRICE) : "";
            if (!TextUtils.isEmpty(rawPrice)) {
                planPrice = Double.parseDouble(rawPrice);
            }
        } catch (Exception ignored) {
        }

        int durationDays = hasStoredPlanData ? prefManager.getInt(KEY_SUB_PLAN_DURATION_DAYS) : 0;
        long startAtMs = hasStoredPlanData ? prefManager.getLong(KEY_SUB_PLAN_START_MS) : 0L;
        // Read regardless of source, because the ticket fallback can write an expiry without
        // recording any source.
        long expireAtMs = prefManager.getLong(KEY_SUB_PLAN_EXPIRE_MS);

        return new PlanDetails(
                subscribed,
                planId,
                planName,
                planPrice,
                durationDays,
                startAtMs,
                expireAtMs
        );
    }

    public boolean isLoggedIn() {
        return "TRUE".equals(safeValue(prefManager.getString(KEY_LOGGED)));
    }

    public String getUserKey() {
        return safeValue(prefManager.getString(KEY_TOKEN_USER));
    }

    public String getUserIdRaw() {
        return safeValue(prefManager.getString(KEY_ID_USER));
    }

    /**
     * Returns null for an empty or non-numeric id, which ensureValidTicketAsync takes as a reason
     * to skip the refresh.
     */
    public Integer getUserIdOrNull() {
        try {
            String idUser = getUserIdRaw();
            if (TextUtils.isEmpty(idUser)) return null;
            return Integer.parseInt(idUser);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSubscriptionTicket() {
        return safeValue(prefManager.getString(KEY_SUBSCRIPTION_TICKET));
    }

    public boolean isSubscribedForAccess() {
        return "TRUE".equals(safeValue(prefManager.getString(KEY_SUBSCRIBED)));
    }

    /**
     * Worked example: exp 1000, now 940 and leeway 60 give 1000 <= 1000, so the ticket counts as
     * expired. Negative leeway is clamped to 0, and a ticket whose exp cannot be read parses to 0
     * and counts as expired.
     */
    public boolean isTicketMissingOrExpired(int leewaySeconds) {
        String ticket = getSubscriptionTicket();
        if (TextUtils.isEmpty(ticket)) return true;

        try {
            long exp = parseTicketExpirySeconds(ticket);
            long now = System.currentTimeMillis() / 1000L;
            return exp <= now + Math.max(0, leewaySeconds);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Builds a string that changes whenever login, user, key, flags or ticket change; guests all
     * share the "|guest" form per screen key.
     */
    public String buildStateFingerprint(String screenKey) {
        if (!isLoggedIn()) {
            return safeValue(screenKey) + "|guest";
        }

        return safeValue(screenKey)
                + "|user=" + getUserIdRaw()
                + "|key=" + getUserKey()
                + "|sub=" + safeValue(prefManager.getString(KEY_SUBSCRIBED))
                + "|newsub=" + safeValue(prefManager.getString(KEY_NEW_SUBSCRIBE_ENABLED))
                + "|ticket=" + getSubscriptionTicket();
    }

    /**
     * -1 signals the package lookup failed, and ensureValidTicketAsync then skips the refresh.
     */
    private int getAppVersionCode() {
        try {
            PackageManager pm = appContext.getPackageManager();
            String packageName = appContext.getPackageName();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns false for an empty target or null list instead of matching.
     */
    private boolean equalsAnyIgnoreCase(String target, String... values) {
        if (TextUtils.isEmpty(target) || values == null) return false;

        for (int i = 0; i < values.length; i++) {
            if (target.equalsIgnoreCase(values[i])) {
                return true;
            }
        }

        return false;
    }

    private Double tryParseDouble(String value) {
        try {
            if (TextUtils.isEmpty(value)) return null;
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Integer tryParseInt(String value) {
        try {
            if (TextUtils.isEmpty(value)) return null;
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns epoch milliseconds, or null when the text is empty, blank or matches no format.
     */
    private Long parseFlexibleDateToMillis(String value) {
        if (TextUtils.isEmpty(value)) return null;

        String raw = value.trim();
        if (TextUtils.isEmpty(raw)) return null;

        // Tentativa 1: timestamp numérico em segundos ou milissegundos
        try {
            long numericValue = Long.parseLong(raw);
            // Ten digits or fewer is read as seconds, so "1234567890" becomes 1234567890000 ms
            // while a 13-digit value is kept as milliseconds. "-5" becomes -5000, which the
            // callers reject.
            if (raw.length() <= 10) {
                return numericValue * 1000L;
            }
            return numericValue;
        } catch (Exception ignored) {
        }

        // Patterns are tried in this order. The first one whose parse succeeds decides the result,
        // and parse ignores trailing text, so the literal Z pattern comes before the plain 'T' one,
        // which would read the same text in local time. Patterns without the literal Z use the
        // device's default time zone.
        String[] patterns = new String[]{
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd",
                "dd-MM-yyyy HH:mm:ss",
                "dd-MM-yyyy"
        };

        for (int i = 0; i < patterns.length; i++) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(patterns[i], Locale.US);
                // Strict parsing rejects out-of-range fields such as a month of 13 instead of
                // rolling them over.
                sdf.setLenient(false);

                // Only the literal-Z pattern is switched to UTC.
                if (patterns[i].contains("'Z'")) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                Date parsed = sdf.parse(raw);
                if (parsed != null) {
                    return parsed.getTime();
                }
            } catch (ParseException ignored) {
            }
        }

        return null;
    }

    private String safeValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * The ticket may supply the expiry when none is stored, or when the stored one did not come
     * from the api or a local commit.
     */
    private boolean shouldUseTicketExpiryAsPlanFallback() {
        long storedExpireAtMs = prefManager.getLong(KEY_SUB_PLAN_EXPIRE_MS);
        if (storedExpireAtMs <= 0L) {
            return true;
        }

        String source = safeValue(prefManager.getString(KEY_SUB_PLAN_META_SOURCE));
        return !"api".equalsIgnoreCase(source) && !"local".equalsIgnoreCase(source);
    }

    /**
     * Expects at least two dot-separated parts and reads only the first, decoded as URL-safe
     * Base64 without padding into UTF-8 JSON, taking its exp field in seconds. Any failure along
     * the way returns 0.
     */
    private long parseTicketExpirySeconds(String ticket) {
        if (TextUtils.isEmpty(ticket)) {
            return 0L;
        }

        String[] parts = ticket.split("\\.");
        if (parts.length < 2) {
            return 0L;
        }

        try {
            byte[] jsonBytes = Base64.decode(
                    parts[0],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING
            );

            String json = new String(jsonBytes, StandardCharsets.UTF_8);
            return new JSONObject(json).optLong("exp", 0L);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Converts to milliseconds, keeping 0 for an absent or non-positive exp so callers can test
     * with > 0.
     */
    private long parseTicketExpiryToMillis(String ticket) {
        long expirySeconds = parseTicketExpirySeconds(ticket);
        if (expirySeconds <= 0L) {
            return 0L;
        }

        return expirySeconds * 1000L;
    }

}
