/*
 * Decides whether casting is open to the current subscriber and sets up the cast menu items and
 * the player cast button to match. The menu and button setup methods all ask isCastAllowed, which
 * compares a required plan id and price with the current subscription. When cast is locked, they
 * swap in locked menus or send clicks to a bottom dialog that offers the enabled payment methods.
 * The chosen method lives in a one-element array shared by the card listeners. On confirm, a
 * logged-in user is sent to the plans screen with the required plan carried as intent extras,
 * which the static getters read back with zero or empty-string defaults.
 */
package com.raltavo.moviess.Utils;

import ah.e_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;
import com.raltavo.moviess.ui.activities.LoginActivity;
import com.raltavo.moviess.ui.activities.PlansActivity;
import com.raltavo.moviess.ui.activities.RefundActivity;


public final class CastAccessGateHelper {

    /**
     * Intent extra keys written by putRequiredPlanExtras and read back by the getRequiredPack* and
     * getAccessMessage methods, so both sides must use these constants.
     */
    public static final String EXTRA_CAST_REQUIRED_PACK_ID    = "CAST_REQUIRED_PACK_ID";
    public static final String EXTRA_CAST_REQUIRED_PACK_NAME  = "CAST_REQUIRED_PACK_NAME";
    public static final String EXTRA_CAST_REQUIRED_PACK_PRICE = "CAST_REQUIRED_PACK_PRICE";
    public static final String EXTRA_CAST_ACCESS_MESSAGE      = "CAST_ACCESS_MESSAGE";

    private static final String KEY_REQUIRED_PLAN_ID    = "APP_CAST_REQUIRED_PLAN_ID";
    /**
     * The required plan's name and price are read from preferences under these keys, while its id
     * comes from CastAccessManager.
     */
    private static final String KEY_REQUIRED_PLAN_NAME  = "APP_CAST_REQUIRED_PLAN_NAME";
    private static final String KEY_REQUIRED_PLAN_PRICE = "APP_CAST_REQUIRED_PLAN_PRICE";

    private CastAccessGateHelper() {}

    /**
     * When cast is allowed, inflates the normal home menu and lets the Cast framework attach a
     * route chooser to media_route_menu_item. Otherwise it inflates the locked variant, whose cast
     * item clicks are meant for handleLockedCastMenuItem. Any null argument leaves the menu
     * untouched.
     */
    public static void inflateHomeMenu(Activity activity, MenuInflater inflater, Menu menu) {
        if (activity == null || inflater == null || menu == null) return;

        if (isCastAllowed(activity)) {
            inflater.inflate(R.menu.menu_home, menu);
            CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), menu, R.id.media_route_menu_item);
        } else {
            inflater.inflate(R.menu.menu_home_cast_locked, menu);
        }
    }

    /**
     * Same allowed/locked split as inflateHomeMenu, but with the cast screen's pair of menu
     * resources.
     */
    public static void inflateCastMenu(Activity activity, MenuInflater inflater, Menu menu) {
        if (activity == null || inflater == null || menu == null) return;

        if (isCastAllowed(activity)) {
            inflater.inflate(R.menu.menu_cast, menu);
            CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), menu, R.id.media_route_menu_item);
        } else {
            inflater.inflate(R.menu.menu_cast_locked, menu);
        }
    }

    /**
     * When locked, the button stays visible but is never handed to the Cast framework. Its click
     * opens the required-plan dialog instead of a route chooser.
     */
    public static void setupPlayerCastButton(Activity activity, MediaRouteButton button) {
        if (activity == null || button == null) return;

        if (isCastAllowed(activity)) {
            CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), button);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> showRequiredPlanDialog(activity));
        }
    }

    /**
     * Returns true only when the cast item was tapped while cast is locked, after the dialog has
     * been shown, so the caller treats the click as consumed. Any other item, or the cast item
     * while allowed, returns false so normal menu handling goes on.
     */
    public static boolean handleLockedCastMenuItem(Activity activity, MenuItem item) {
        if (activity == null || item == null) return false;
        if (item.getItemId() != R.id.media_route_menu_item) return false;

        if (isCastAllowed(activity)) return false;

        showRequiredPlanDialog(activity);
        return true;
    }

    /**
     * Cast is open when neither a positive plan id nor a positive price is required. Otherwise the
     * user needs an active subscription that either matches the required id or costs at least the
     * required price. Example: with required id 3 and price 199, a subscribed plan with id 5 and
     * price 249 passes by price, while one priced 99 fails. A null activity counts as allowed.
     */
    public static boolean isCastAllowed(Activity activity) {
        if (activity == null) return true;

        PrefManager prefManager = new PrefManager(activity.getApplicationContext());
        int requiredPlanId = CastAccessManager.getRequiredPlanId(activity);
        // A missing or non-numeric stored price parses to 0, which simply turns the price rule
        // off.
        double requiredPlanPrice = parseDouble(prefManager.getString(KEY_REQUIRED_PLAN_PRICE));

        if (requiredPlanId <= 0 && requiredPlanPrice <= 0) {
            return true;
        }

        SubscriptionAccessManager subscriptionAccessManager =
                new SubscriptionAccessManager(activity.getApplicationContext());
        SubscriptionAccessManager.PlanDetails currentPlan =
                subscriptionAccessManager.getCurrentPlanDetails();

        // Once any requirement exists, having no plan or an inactive subscription always locks
        // cast.
        if (currentPlan == null || !currentPlan.isSubscribed()) {
            return false;
        }

        if (requiredPlanId > 0 && currentPlan.getPlanId() == requiredPlanId) {
            return true;
        }

        // When only an id is required (price 0), a plan with a different id fails here whatever
        // its price.
        return requiredPlanPrice > 0 && currentPlan.getPlanPrice() >= requiredPlanPrice;
    }

    /**
     * True if any of the id, name or price extras is present. The access message alone does not
     * count.
     */
    public static boolean hasRequiredPlanExtras(Intent intent) {
        if (intent == null) return false;

        return intent.hasExtra(EXTRA_CAST_REQUIRED_PACK_ID)
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_NAME))
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_PRICE));
    }

    /**
     * 0 when the intent is null or the extra is absent, matching the positive-only rule in
     * putRequiredPlanExtras.
     */
    public static int getRequiredPackId(Intent intent) {
        return intent != null ? intent.getIntExtra(EXTRA_CAST_REQUIRED_PACK_ID, 0) : 0;
    }

    /**
     * Returns the trimmed name, or "" when the intent or the extra is missing; the price and
     * message getters below follow the same rule.
     */
    public static String getRequiredPackName(Intent intent) {
        return intent == null ? "" : safe(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_NAME));
    }

    public static String getRequiredPackPrice(Intent intent) {
        return intent == null ? "" : safe(intent.getStringExtra(EXTRA_CAST_REQUIRED_PACK_PRICE));
    }

    public static String getAccessMessage(Intent intent) {
        return intent == null ? "" : safe(intent.getStringExtra(EXTRA_CAST_ACCESS_MESSAGE));
    }

    /**
     * Writes only values that carry information: a positive id and non-empty strings. A receiver
     * then falls back to 0 or "". Strings are stored untrimmed, and trimming happens when they are
     * read.
     */
    public static void putRequiredPlanExtras(
            Intent intent,
            int planId,
            String planName,
            String planPrice,
            String message) {
        if (intent == null) return;
        if (planId > 0) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_ID, planId);
        }
        if (!TextUtils.isEmpty(planName)) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_NAME, planName);
        }
        if (!TextUtils.isEmpty(planPrice)) {
            intent.putExtra(EXTRA_CAST_REQUIRED_PACK_PRICE, planPrice);
        }
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_CAST_ACCESS_MESSAGE, message);
        }
    }

    /**
     * Null, empty or unparseable input yields 0; for example " 199.5 " trims to 199.5.
     */
    private static double parseDouble(String value) {
        try {
            if (TextUtils.isEmpty(value)) return 0;
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Builds the plan label first. For example, name "Gold", price "199" and currency "INR" give
     * "Gold (199 INR)". A price of "0" or an empty price gives just "Gold", and no name gives
     * "Premium plan" even when a price is set. The label feeds the notice, the dialog text and the
     * message passed on to the plans screen.
     */
    private static void showRequiredPlanDialog(Activity activity) {
        PrefManager prefManager = new PrefManager(activity.getApplicationContext());
        String planName = safe(prefManager.getString(KEY_REQUIRED_PLAN_NAME));
        String planPrice = safe(prefManager.getString(KEY_REQUIRED_PLAN_PRICE));
        String currency = safe(prefManager.getString("APP_CURRENCY"));

        String planLabel = "Premium plan";
        if (!TextUtils.isEmpty(planName)) {
            planLabel = planName;
            if (!TextUtils.isEmpty(planPrice) && !"0".equals(planPrice)) {
                planLabel += " (" + planPrice + (TextUtils.isEmpty(currency) ? "" : " " + currency) + ")";
            }
        }

        String message = planLabel + " required for Cast.";
        e_2.f(activity, message, Toast.LENGTH_LONG, true).show();

        // Single-element holder so the click listeners can update the chosen method
        final String[] selectedPaymentMethod = new String[]{ chooseDefaultPaymentMethod(prefManager) };
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // Bottom gravity anchors the dialog like a sheet, and clearing the dim flag leaves the
            // screen behind it undimmed.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(layoutParams);
        }

        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls that follow, or every lookup
        // returns null.
        dialog.setContentView(R.layout.dialog_subscribe);
        bindDialogText(activity, dialog, planLabel);
        bindPaymentCards(activity, dialog, prefManager, selectedPaymentMethod);

        View relativeLayoutPaymentMethodes = dialog.findViewById(R.id.payment_methode);
        View relativeLayoutDialogContent = dialog.findViewById(R.id.dialog_content);
        View relativeLayoutSubscibeBack = dialog.findViewById(R.id.relative_layout_subscibe_back);

        View relativeLayoutWatchAds = dialog.findViewById(R.id.relative_layout_watch_ads);
        if (relativeLayoutWatchAds != null) relativeLayoutWatchAds.setVisibility(View.GONE);

        View textViewGoPro = dialog.findViewById(R.id.text_view_go_pro);
        if (textViewGoPro != null) {
            // Go Pro swaps the explanation panel for the payment-method panel and reveals the back
            // control.
            textViewGoPro.setOnClickListener(v -> {
                if (relativeLayoutPaymentMethodes != null) {
                    relativeLayoutPaymentMethodes.setVisibility(View.VISIBLE);
                }
                if (relativeLayoutDialogContent != null) {
                    relativeLayoutDialogContent.setVisibility(View.GONE);
                }
                if (relativeLayoutSubscibeBack != null) {
                    relativeLayoutSubscibeBack.setVisibility(View.VISIBLE);
                }
            });
        }

        if (relativeLayoutSubscibeBack != null) {
            // The back control dismisses the whole dialog rather than going back to the
            // explanation panel.
            relativeLayoutSubscibeBack.setOnClickListener(v -> dialog.dismiss());
        }

        // Copied into a final local so the click lambda below can capture it.
        final String finalPlanLabel = planLabel;
        View relativeLayoutSelectMethode = dialog.findViewById(R.id.relative_layout_select_method);
        if (relativeLayoutSelectMethode != null) {
            // Confirm rejects an empty method or the "null" sentinel from
            // chooseDefaultPaymentMethod. It sends logged-out users to login and keeps the dialog
            // open. Otherwise it opens the plans screen with the method and the required-plan
            // extras, then dismisses.
            relativeLayoutSelectMethode.setOnClickListener(v -> {
                String method = selectedPaymentMethod[0];
                if (TextUtils.isEmpty(method) || "null".equals(method)) {
                    e_2.d(activity, "Select payment method", Toast.LENGTH_LONG, true).show();
                    return;
                }

                if (!"TRUE".equals(prefManager.getString("LOGGED"))) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }

                Intent intent = new Intent(activity, PlansActivity.class);
                intent.putExtra("method", method);
                // The raw preference strings go in as they are; putRequiredPlanExtras drops any
                // that are empty.
                putRequiredPlanExtras(
                        intent,
                        CastAccessManager.getRequiredPlanId(activity),
                        prefManager.getString(KEY_REQUIRED_PLAN_NAME),
                        prefManager.getString(KEY_REQUIRED_PLAN_PRICE),
                        finalPlanLabel + " required for Cast");
                activity.startActivity(intent);
                dialog.dismiss();
            });
        }

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });

        dialog.show();
        // Width is set after show() so the dialog spans the screen. The catch covers a null
        // window, which the earlier check also allowed for.
        try {
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every view lookup is null-checked, so layouts without a given view still work. The policy
     * text is underlined across its full length and opens the refund screen.
     */
    private static void bindDialogText(Activity activity, Dialog dialog, String planLabel) {
        TextView textViewPolicy2 = dialog.findViewById(R.id.text_view_policy_2);
        if (textViewPolicy2 != null) {
            textViewPolicy2.setText(planLabel + " or higher plan required for Cast.");
        }

        TextView textViewPolicy = dialog.findViewById(R.id.text_view_policy);
        if (textViewPolicy != null) {
            SpannableString termsAndPolicy = new SpannableString(
                    activity.getResources().getString(R.string.subscription_policy));
            termsAndPolicy.setSpan(new UnderlineSpan(), 0, termsAndPolicy.length(), 0);
            textViewPolicy.setText(termsAndPolicy);
            textViewPolicy.setOnClickListener(v -> activity.startActivity(new Intent(activity, RefundActivity.class)));
        }

        View watchVideo = dialog.findViewById(R.id.watchVideo);
        if (watchVideo != null) {
            watchVideo.setOnClickListener(v -> {
                // The URL is read at click time, so a value stored after the dialog opened is
                // used. An empty URL does nothing, and a failed launch is swallowed.
                String url = new PrefManager(activity.getApplicationContext()).getString("APP_QR_VIDEO_URL");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ignored) { }
                }
            });
        }
    }

    /**
     * A card is shown only when its preference flag equals "TRUE" exactly; the instamojo card
     * instead follows MultiGatewayPaymentUiHelper.isEnabled. The PayPal and credit card cards are
     * always hidden. Each card's click stores its method code in the shared array slot.
     */
    static void bindPaymentCards(
            Activity activity,
            Dialog dialog,
            PrefManager prefManager,
            String[] selectedPaymentMethod) {
        CardView cardViewPayOnline = dialog.findViewById(R.id.payOnline);
        CardView cardViewPayG = dialog.findViewById(R.id.card_view_payg);
        CardView cardViewPaypal = dialog.findViewById(R.id.card_view_paypal);
        CardView cardViewCreditCard = dialog.findViewById(R.id.card_view_credit_card);
        CardView cardViewQrPayment = dialog.findViewById(R.id.card_view_qr_payment);
        CardView cardViewInstamojoPayment = dialog.findViewById(R.id.card_view_instamojo_payment);
        CardView cardViewCash = dialog.findViewById(R.id.card_view_cash);

        setVisible(cardViewPayOnline, "TRUE".equals(prefManager.getString("APP_PAYG_ENABLED")));
        setVisible(cardViewPayG, "TRUE".equals(prefManager.getString("APP_GPLAY_ENABLED")));
        setVisible(cardViewQrPayment, "TRUE".equals(prefManager.getString("APP_QR_PAYMENT_ENABLED")));
        setVisible(cardViewCash, "TRUE".equals(prefManager.getString("APP_CASH_ENABLED")));
        setVisible(cardViewInstamojoPayment, MultiGatewayPaymentUiHelper.isEnabled(prefManager));
        setVisible(cardViewPaypal, false);
        setVisible(cardViewCreditCard, false);
        MultiGatewayPaymentUiHelper.bindSubscribeCard(activity, dialog, prefManager);

        if (cardViewPayOnline != null) {
            cardViewPayOnline.setOnClickListener(v ->
                    selectMethod(activity, dialog, selectedPaymentMethod, "pg"));
        }
        if (cardViewPayG != null) {
            cardViewPayG.setOnClickListener(v ->
                    selectMethod(activity, dialog, selectedPaymentMethod, "gp"));
        }
        if (cardViewInstamojoPayment != null) {
            cardViewInstamojoPayment.setOnClickListener(v ->
                    selectMethod(activity, dialog, selectedPaymentMethod, "im"));
        }
        if (cardViewQrPayment != null) {
            cardViewQrPayment.setOnClickListener(v ->
                    selectMethod(activity, dialog, selectedPaymentMethod, "qr"));
        }
        if (cardViewCash != null) {
            cardViewCash.setOnClickListener(v ->
                    selectMethod(activity, dialog, selectedPaymentMethod, "cash"));
        }

        // Applies the initial tint so the preselected card is highlighted before any tap. With
        // "null", every card shows the inactive color.
        selectMethod(activity, dialog, selectedPaymentMethod, selectedPaymentMethod[0]);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the first enabled method in the fixed order im, gp, pg, qr, cash. For example, with
     * gp and qr both enabled the result is "gp". Returns the string "null" when none is enabled,
     * which confirm then rejects.
     */
    static String chooseDefaultPaymentMethod(PrefManager prefManager) {
        if (MultiGatewayPaymentUiHelper.isEnabled(prefManager)) {
            return "im";
        }
        if ("TRUE".equals(prefManager.getString("APP_GPLAY_ENABLED"))) {
            return "gp";
        }
        if ("TRUE".equals(prefManager.getString("APP_PAYG_ENABLED"))) {
            return "pg";
        }
        if ("TRUE".equals(prefManager.getString("APP_QR_PAYMENT_ENABLED"))) {
            return "qr";
        }
        if ("TRUE".equals(prefManager.getString("APP_CASH_ENABLED"))) {
            return "cash";
        }
        return "null";
    }

    /**
     * Writes the shared slot, then recolors all five cards so only the card matching the code gets
     * the accent color. An unknown code leaves every card inactive.
     */
    private static void selectMethod(
            Activity activity,
            Dialog dialog,
            String[] selectedPaymentMethod,
            String method) {
        selectedPaymentMethod[0] = method;
        int accent = activity.getResources().getColor(R.color.colorAccent);
        int inactive = activity.getResources().getColor(R.color.dark_gray);

        tint(dialog.findViewById(R.id.payOnline),
                "pg".equals(method) ? accent : inactive);
        tint(dialog.findViewById(R.id.card_view_payg),
                "gp".equals(method) ? accent : inactive);
        tint(dialog.findViewById(R.id.card_view_instamojo_payment),
                "im".equals(method) ? accent : inactive);
        tint(dialog.findViewById(R.id.card_view_qr_payment),
                "qr".equals(method) ? accent : inactive);
        tint(dialog.findViewById(R.id.card_view_cash),
                "cash".equals(method) ? accent : inactive);
    }

    /**
     * Null-safe, because a layout may lack any of the cards.
     */
    private static void tint(CardView cardView, int color) {
        if (cardView != null) {
            cardView.setCardBackgroundColor(color);
        }
    }
}
