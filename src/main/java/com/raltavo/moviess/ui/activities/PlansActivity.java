/*
 * Shows the subscription plans fetched from the server and hands the chosen plan to a payment
 * screen picked by the "method" intent extra. onCreate reads that method and any IPTV or cast gate
 * extras, then loadUpi fetches two links and, on success, calls loadPlans, which filters the plans
 * by the active gate rules and binds them to PlanAdapter. The adapter's click handler and the
 * select button share the selection fields selected_id and selected_pos. Before leaving for
 * payment, the chosen plan is cached in SubscriptionAccessManager so the PayPal path can mark it
 * active once the server confirms the transaction.
 */
package com.raltavo.moviess.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.raltavo.moviess.Pay.MultiGatewayPaymentActivity;
import com.raltavo.moviess.Pay.NewPaymentActivity;
import com.raltavo.moviess.Pay.UPIPaymentActivity;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;
import com.raltavo.moviess.Utils.CastAccessGateHelper;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.api.Webservices;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.entity.ApiResponse;
import com.raltavo.moviess.entity.GetUpiModel;
import com.raltavo.moviess.entity.Plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Holds the plan list, the current selection and the gate state as instance fields, which the
 * callbacks and the inner adapter read and write directly.
 */
public class PlansActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the PayPal screen and matched again in
     * onActivityResult to pick out its result.
     */
    private static final int PAYPAL_REQUEST_CODE = 7777;

    private String youtube_link;
    /**
     * Static, so it is shared by every instance; each onCreate rebuilds it from the client id
     * stored in preferences, and PayPalPayNow puts it into the PaymentActivity intent.
     */
    private static PayPalConfiguration config;
    private ProgressDialog dialog_progress;

    private PlanAdapter planAdapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Final and refilled in place by loadPlans, because the adapter reads this same list; any
     * change to it must be followed by notifyDataSetChanged.
     */
    private final List<Plan> planList = new ArrayList<>();

    /**
     * Set together with youtube_link from the first and second entries returned by loadUpi, and
     * forwarded only by the "pg" branch of the select button.
     */
    private String upi_id;

    // VIEWS
    private RecyclerView recycler_view_plans;
    private LinearLayout relative_layout_plans;
    private RelativeLayout relative_layout_loading;
    private RelativeLayout relative_layout_select_plan;
    private TextView text_view_activity_plans_method;

    // SELECTED
    private Integer selected_id = -1;
    /**
     * selected_id is the chosen plan's id and selected_pos its index in planList, with -1 meaning
     * nothing is chosen. The select button tests only selected_id, but the launches read planList
     * at selected_pos, so both are always set together, by a card click or by the single-plan
     * auto-selection.
     */
    private Integer selected_pos = -1;
    private String user_id;

    /**
     * Payment method code from the intent; initView uses it to pick the label, and the select
     * button uses it to pick the target activity.
     */
    private String method = "null";

    /**
     * IPTV gate state, filled only when the intent carries the helper's required-plan extras. A
     * pack id above zero limits the list to that one plan.
     */
    private boolean isIptvRequiredPlanFlow = false;
    private int iptvRequiredPackId = 0;
    private String iptvRequiredPackName = "";
    private String iptvRequiredPackPrice = "";
    private String iptvAccessMessage = "";

    /**
     * Cast gate state, filled the same way from the cast helper; isEligibleCastUpgradePlan applies
     * it as an id match or a minimum-price rule.
     */
    private boolean isCastRequiredPlanFlow = false;
    private int castRequiredPackId = 0;
    private String castRequiredPackName = "";
    private String castRequiredPackPrice = "";
    private String castAccessMessage = "";
    /**
     * Stores the pending plan when a payment screen is opened and commits it as active after a 200
     * answer in submitPayPal.
     */
    private SubscriptionAccessManager subscriptionAccessManager;

    /**
     * The order of steps matters here: method has to be read before initView switches on it, and
     * the views have to be bound before loadUpi, because the network callbacks change their
     * visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        // GET DATA
        Bundle bundle = getIntent().getExtras();

        // PREF
        PrefManager prf = new PrefManager(getApplicationContext());
        subscriptionAccessManager = new SubscriptionAccessManager(getApplicationContext());

        // GET PAYMENT METHOD
        method = bundle.getString("method");

        // Both gates can be active at once; loadPlans then applies the IPTV filter first and the
        // cast filter second.
        if (IptvAccessGateHelper.hasRequiredPlanExtras(getIntent())) {
            isIptvRequiredPlanFlow = true;
            iptvRequiredPackId = IptvAccessGateHelper.getRequiredPackId(getIntent());
            iptvRequiredPackName = IptvAccessGateHelper.getRequiredPackName(getIntent());
            iptvRequiredPackPrice = IptvAccessGateHelper.getRequiredPackPrice(getIntent());
            iptvAccessMessage = IptvAccessGateHelper.getAccessMessage(getIntent());
        }

        if (CastAccessGateHelper.hasRequiredPlanExtras(getIntent())) {
            isCastRequiredPlanFlow = true;
            castRequiredPackId = CastAccessGateHelper.getRequiredPackId(getIntent());
            castRequiredPackName = CastAccessGateHelper.getRequiredPackName(getIntent());
            castRequiredPackPrice = CastAccessGateHelper.getRequiredPackPrice(getIntent());
            castAccessMessage = CastAccessGateHelper.getAccessMessage(getIntent());
        }

        // CONFIG
        config = new PayPalConfiguration()
                .environment("live")
                .clientId(prf.getString("APP_PAYPAL_CLIENT_ID"));

        // INIT
        initView();
        initAction();
        // loadUpi calls loadPlans from its success callback, so plans are requested only after the
        // UPI and video links have arrived.
        loadUpi();

    }

    /**
     * Binds the views and creates the layout manager and the adapter; the adapter is attached to
     * the RecyclerView in loadPlans once data exists. A method code with no case here leaves the
     * label text as the layout defines it.
     */
    private void initView() {
        text_view_activity_plans_method = findViewById(R.id.text_view_activity_plans_method);

        relative_layout_select_plan = findViewById(R.id.relative_layout_select_plan);

        relative_layout_plans = findViewById(R.id.relative_layout_plans);
        relative_layout_loading = findViewById(R.id.relative_layout_loading);

        recycler_view_plans = findViewById(R.id.recycler_view_plans);
        // A span count of 1 lays the plan cards out as a single column.
        gridLayoutManager = new GridLayoutManager(PlansActivity.this, 1);
        planAdapter = new PlanAdapter();

        switch (method) {
            case "pp":
                text_view_activity_plans_method.setText("PayPal");

                break;
            case "im":
                text_view_activity_plans_method.setText("Multi Payment Gateway");
                break;

            case "cc":
                text_view_activity_plans_method.setText("Credit card");
                break;

            case "qr":
                text_view_activity_plans_method.setText("QR Payment");
                break;

            case "cash":
                text_view_activity_plans_method.setText("Online Payment");
                break;
        }
    }

    /**
     * Wires the select button. With no selection it shows the select-plan toast. Otherwise it
     * caches the plan, arms the IPTV resume when needed, opens the screen for the method code and
     * finishes this activity, so Back does not return to the plan list. Only the six codes in the
     * outer case list open a screen.
     */
    private void initAction() {
        relative_layout_select_plan.setOnClickListener(v -> {
            if (selected_id == -1) {
                toast.ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.select_plan), Toast.LENGTH_LONG).show();
            } else {
                // Runs before the method switch, so the pending plan is stored whichever payment
                // screen ends up opening.
                cachePendingSelectedPlanForSubscription();
                prepareIptvResumeAfterPaymentIfNeeded();
                String flag = "";
                switch (method) {
                    case "gp":
                    case "cc":
                    case "im":
                    case "pg":
                    case "qr":
                    case "cash":
                        // Each branch passes the plan id, title and price. Branches differ in the
                        // price type and in extra fields, and each receiver has to read the extras
                        // with the matching types.
                        switch (method) {
                            case "gp":
                                flag = "gp";
                                // The "gp" branch sends the price as a String and adds
                                // withUpiIntent=false, the user id taken from preferences, and the
                                // flag.
                                Intent intent = new Intent(this, NewPaymentActivity.class);
                                intent.putExtra("withUpiIntent", false);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", String.valueOf(planList.get(selected_pos).getPrice()));
                                intent.putExtra("user_id", new PrefManager(getApplicationContext()).getString("ID_USER"));
                                intent.putExtra("flag", flag);
                                startActivity(intent);
                                finish();
                                break;

                            case "cc":
                                flag = "cc";
                                // The "cc", "qr" and "cash" branches put the raw numeric value
                                // from getPrice, not a String, so their screens read a numeric
                                // extra.
                                intent = new Intent(this, StripeActivity.class);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", planList.get(selected_pos).getPrice());
                                startActivity(intent);
                                finish();
                                break;

                            case "im":
                                flag = "im";
                                intent = new Intent(this, MultiGatewayPaymentActivity.class);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", String.valueOf(planList.get(selected_pos).getPrice()));
                                startActivity(intent);
                                finish();
                                break;

                            case "pg":
                                flag = "pg";
                                // upi_id and youtube_link are set in loadUpi's success callback
                                // before loadPlans runs, and a plan can only be selected after
                                // loadPlans shows the list, so both are set by the time this
                                // branch runs.
                                intent = new Intent(this, UPIPaymentActivity.class);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("upi_id", upi_id);
                                intent.putExtra("youtube_link", youtube_link);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", String.valueOf(planList.get(selected_pos).getPrice()));
                                intent.putExtra("flag", flag);
                                intent.putExtra("user_id", new PrefManager(getApplicationContext()).getString("ID_USER"));
                                startActivity(intent);
                                finish();
                                break;

                            case "qr":
                                flag = "qr";
                                intent = new Intent(this, QrPaymentActivity.class);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", planList.get(selected_pos).getPrice());
                                startActivity(intent);
                                finish();
                                break;

                            case "cash":
                                flag = "cash";
                                intent = new Intent(this, CashActivity.class);
                                intent.putExtra("plan", selected_id);
                                intent.putExtra("name", planList.get(selected_pos).getTitle());
                                intent.putExtra("price", planList.get(selected_pos).getPrice());
                                startActivity(intent);
                                finish();
                                break;
                        }


                        break;


                }
            }
        });
    }

    /**
     * Stores the selected plan's id, title, price and duration as the pending selection. It
     * returns without storing anything when no valid index is held or the entry is null; for
     * example, selected_pos -1 exits at the first check.
     */
    private void cachePendingSelectedPlanForSubscription() {
        if (selected_pos == null || selected_pos < 0 || selected_pos >= planList.size()) {
            return;
        }
        Plan selectedPlan = planList.get(selected_pos);
        if (selectedPlan == null) {
            return;
        }
        subscriptionAccessManager.rememberPendingPlanSelection(
                selectedPlan.getId(),
                selectedPlan.getTitle(),
                selectedPlan.getPrice(),
                selectedPlan.getDuration()
        );
    }

    /**
     * Arms the helper's resume-after-payment only in the IPTV gate flow; other flows do not call
     * the helper.
     */
    private void prepareIptvResumeAfterPaymentIfNeeded() {
        if (!isIptvRequiredPlanFlow) {
            return;
        }
        IptvAccessGateHelper.armResumeAfterPayment(new IptvAccessGateHelper.ContextWrapper(getApplicationContext()));
    }

    /**
     * Decides whether a plan may be offered in the cast flow. With no required id and no required
     * price, every non-null plan passes. A plan whose id equals the required id passes. Otherwise
     * the plan must cost at least the required price: with "9.99" required, a plan at 12 passes
     * and one at 5 does not. An unparseable or zero required price gives 0 from parsePrice, so
     * only an id match can admit a plan.
     */
    private boolean isEligibleCastUpgradePlan(Plan plan) {
        if (plan == null) {
            return false;
        }

        if (castRequiredPackId <= 0 && TextUtils.isEmpty(castRequiredPackPrice)) {
            return true;
        }

        // getId() returns an Integer, so the null check comes before the comparison, which unboxes
        // it.
        if (castRequiredPackId > 0 && plan.getId() != null && plan.getId() == castRequiredPackId) {
            return true;
        }

        double requiredPrice = parsePrice(castRequiredPackPrice);
        return requiredPrice > 0 && plan.getPrice() >= requiredPrice;
    }

    /**
     * Turns a price string into a double. Input is trimmed, so " 4.5 " gives 4.5. Null, empty or
     * unparseable input such as "abc" gives 0, which callers treat as no price requirement.
     */
    private double parsePrice(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            return Double.parseDouble(value.trim());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Fetches the payment links. The success handler reads entries 0 and 1 of the response list,
     * so the body has to hold at least two entries, and only then does it start loading plans.
     */
    private void loadUpi() {

        Webservices.getClient().getUpi().enqueue(new Callback<GetUpiModel>() {
            @Override
            public void onResponse(Call<GetUpiModel> call, Response<GetUpiModel> response) {
                upi_id = response.body().getResponse().get(0).getLink();
                youtube_link = response.body().getResponse().get(1).getLink();
                loadPlans();
            }

            @Override
            public void onFailure(Call<GetUpiModel> call, Throwable t) {

            }
        });

    }

    /**
     * Shows the loading view, requests the plans, keeps those that pass the active gate filters,
     * binds the adapter, shows any gate notice and auto-selects a single remaining plan. A failed
     * call, an unsuccessful response or a null body hides both the list and the loading view.
     */
    private void loadPlans() {
        relative_layout_plans.setVisibility(View.GONE);
        relative_layout_loading.setVisibility(View.VISIBLE);

        apiRest api = apiClient.getClient().create(apiRest.class);

        // GET API
        api.getPlans().enqueue(new Callback<List<Plan>>() {
            @Override
            public void onResponse(final Call<List<Plan>> call, final Response<List<Plan>> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        // Cleared before refilling so that a repeated load does not duplicate
                        // entries.
                        planList.clear();
                        for (int i = 0; i < response.body().size(); i++) {
                            Plan planItem = response.body().get(i);
                            if (planItem != null) {
                                // In the IPTV flow with a positive pack id, only the plan with
                                // exactly that id is kept; with pack id 0 the IPTV flow does not
                                // filter.
                                if (isIptvRequiredPlanFlow && iptvRequiredPackId > 0) {
                                    if (planItem.getId() == null || planItem.getId() != iptvRequiredPackId) {
                                        continue;
                                    }
                                }

                                // Applied after the IPTV filter, so in a combined flow a plan is
                                // kept only if it passes both filters.
                                if (isCastRequiredPlanFlow && !isEligibleCastUpgradePlan(planItem)) {
                                    continue;
                                }

                                planList.add(planItem);
                            }
                        }

                        relative_layout_plans.setVisibility(View.VISIBLE);
                        relative_layout_loading.setVisibility(View.GONE);

                        // The adapter and layout manager are attached on each successful load;
                        // notifyDataSetChanged below then redraws with the final selection.
                        recycler_view_plans.setHasFixedSize(true);
                        recycler_view_plans.setLayoutManager(gridLayoutManager);
                        recycler_view_plans.setAdapter(planAdapter);

                        // The notice prefers the explicit access message. Failing that, it builds
                        // one from the pack name and an optional price with the currency: a pack
                        // "Gold" at "199" with currency "USD" gives "Required plan: Gold (199
                        // USD)".
                        if (isIptvRequiredPlanFlow) {
                            if (!TextUtils.isEmpty(iptvAccessMessage)) {
                                toast.ToastHelper.makeNotice(PlansActivity.this, iptvAccessMessage, Toast.LENGTH_LONG).show();
                            } else if (!TextUtils.isEmpty(iptvRequiredPackName)) {
                                String pricePart = TextUtils.isEmpty(iptvRequiredPackPrice)
                                        ? ""
                                        : " (" + iptvRequiredPackPrice + " " + new PrefManager(getApplicationContext()).getString("APP_CURRENCY") + ")";
                                toast.ToastHelper.makeNotice(PlansActivity.this,
                                        "Required plan: " + iptvRequiredPackName + pricePart,
                                        Toast.LENGTH_LONG).show();
                            }

                            if (planList.isEmpty()) {
                                toast.ToastHelper.makeText(PlansActivity.this, "Required IPTV plan is not available right now.", Toast.LENGTH_LONG).show();
                            } else if (planList.size() == 1) {
                                selected_id = planList.get(0).getId();
                                selected_pos = 0;
                            }
                        }

                        if (isCastRequiredPlanFlow) {
                            if (!TextUtils.isEmpty(castAccessMessage)) {
                                toast.ToastHelper.makeNotice(PlansActivity.this, castAccessMessage, Toast.LENGTH_LONG).show();
                            } else if (!TextUtils.isEmpty(castRequiredPackName)) {
                                // The cast notice adds "or higher" to match the minimum-price rule
                                // in isEligibleCastUpgradePlan.
                                String pricePart = TextUtils.isEmpty(castRequiredPackPrice)
                                        ? ""
                                        : " (" + castRequiredPackPrice + " " + new PrefManager(getApplicationContext()).getString("APP_CURRENCY") + ") or higher";
                                toast.ToastHelper.makeNotice(PlansActivity.this,
                                        "Cast required plan: " + castRequiredPackName + pricePart,
                                        Toast.LENGTH_LONG).show();
                            }

                            if (planList.isEmpty()) {
                                toast.ToastHelper.makeText(PlansActivity.this, "Required Cast plan is not available right now.", Toast.LENGTH_LONG).show();
                            } else if (planList.size() == 1) {
                                selected_id = planList.get(0).getId();
                                selected_pos = 0;
                            }
                        }

                        // Called after the auto-selection, so a preselected card is drawn with the
                        // accent colour.
                        planAdapter.notifyDataSetChanged();

                    } else {
                        relative_layout_plans.setVisibility(View.GONE);
                        relative_layout_loading.setVisibility(View.GONE);
                    }
                } else {
                    relative_layout_plans.setVisibility(View.GONE);
                    relative_layout_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Plan>> call, Throwable t) {
                relative_layout_plans.setVisibility(View.GONE);
                relative_layout_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a PayPal payment for the selected plan when the user is logged in; otherwise it
     * closes this screen and opens LoginActivity. It caches the pending plan, builds the payment
     * in the stored currency (upper-cased) and tags it with a custom "user:<id>,pack:<id>" string,
     * so user 12 buying plan 3 gives "user:12,pack:3". The result comes back through
     * onActivityResult. selected_pos has to hold a valid index.
     */
    private void PayPalPayNow() {

        PrefManager prf = new PrefManager(getApplicationContext());
        if (prf.getString("LOGGED").toString().equals("TRUE")) {

            // GET PREF
            Integer user_id = Integer.parseInt(prf.getString("ID_USER"));
            String user_token = prf.getString("TOKEN_USER");
            cachePendingSelectedPlanForSubscription();

            prepareIptvResumeAfterPaymentIfNeeded();

            // The BigDecimal is built from the decimal string of the price, so 9.99 stays exactly
            // 9.99 instead of the binary expansion that new BigDecimal(double) would give.
            PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(String.valueOf(planList.get(selected_pos).getPrice())),
                    new PrefManager(getApplicationContext()).getString("APP_CURRENCY").toUpperCase(),
                    "Purchase Goods", "sale");
            thingToBuy.custom("user:" + user_id + ",pack:" + planList.get(selected_pos).getId());
            Intent intent = new Intent(PlansActivity.this, PaymentActivity.class);

            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
            intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
            startActivityForResult(intent, PAYPAL_REQUEST_CODE);
        } else {

            finish();
            Intent intent = new Intent(PlansActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            finish();

        }

    }

    /**
     * Sends the user id, token, PayPal transaction id and selected plan id to the server behind a
     * progress dialog. A 200 answer commits the pending plan, opens FinishActivity with the server
     * message and sets NEW_SUBSCRIBE_ENABLED. A 201 answer opens FinishActivity without
     * committing. Any other code shows the message in a toast. Each callback path dismisses the
     * dialog.
     */
    private void submitPayPal(String id_transaction) {

        dialog_progress = ProgressDialog.show(PlansActivity.this, null, getResources().getString(R.string.operation_progress), true);

        PrefManager prf = new PrefManager(getApplicationContext());
        if (prf.getString("LOGGED").toString().equals("TRUE")) {

            // GET PREF
            Integer user_id = Integer.parseInt(prf.getString("ID_USER"));
            String user_token = prf.getString("TOKEN_USER");

            apiRest api = apiClient.getClient().create(apiRest.class);

            // GET API
            Call<ApiResponse> addTransaction = api.SubscriptionPayPal(user_id, user_token, id_transaction, selected_id);
            addTransaction.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(final Call<ApiResponse> call, final Response<ApiResponse> response) {

                    if (response.isSuccessful()) {

                        if (response.body().getCode() == 200) {

                            // The plan cached when payment started becomes active only here, after
                            // the server answers 200.
                            subscriptionAccessManager.commitPendingPlanAsActive();
                            Intent intent = new Intent(PlansActivity.this, FinishActivity.class);
                            intent.putExtra("title", response.body().getMessage());
                            startActivity(intent);
                            finish();
                            // finish() does not stop the method that calls it, so this preference
                            // is still written after the activity is told to close.
                            prf.setString("NEW_SUBSCRIBE_ENABLED", "TRUE");
                        } else if (response.body().getCode() == 201) {
                            Intent intent = new Intent(PlansActivity.this, FinishActivity.class);
                            intent.putExtra("title", response.body().getMessage());
                            startActivity(intent);
                            finish();
                        } else {
                            toast.ToastHelper.makeText(PlansActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        toast.ToastHelper.makeText(PlansActivity.this, getResources().getString(R.string.operation_canceller), Toast.LENGTH_SHORT).show();
                    }

                    dialog_progress.dismiss();
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    toast.ToastHelper.makeText(PlansActivity.this, getResources().getString(R.string.operation_canceller), Toast.LENGTH_SHORT).show();
                    dialog_progress.dismiss();
                }
            });
        } else {

            // Users who are not logged in are sent to LoginActivity, and the dialog shown at the
            // top is dismissed here because no request is made.
            finish();
            Intent intent = new Intent(PlansActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            dialog_progress.dismiss();
        }


    }

    /**
     * Handles the PayPal screen's result. On RESULT_OK with a confirmation, it reads the
     * transaction id from the confirmation's JSON and hands it to submitPayPal. A JSONException is
     * printed and nothing is submitted. A cancelled result shows a short toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYPAL_REQUEST_CODE) {
            // If the result is OK i.e. user has not canceled the payment
            if (resultCode == RESULT_OK) {
                // Getting the payment confirmation
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                // if confirmation is not null
                if (confirm != null) {
                    try {
                        // Getting the payment details
                        String paymentDetails = confirm.toJSONObject().toString(4);

                        JSONObject jsonObject = new JSONObject(paymentDetails);

                        // Takes the nested "response" object and reads its "id":
                        // {"response":{"id":"ABC"}} gives "ABC".
                        JSONObject jsonObject_response = new JSONObject(jsonObject.get("response").toString());

                        String id_transaction = jsonObject_response.get("id").toString();

                        submitPayPal(id_transaction);
                    } catch (JSONException e) {
                        // Handling errors
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                toast.ToastHelper.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {

            toast.ToastHelper.makeText(this, "Invalid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-static inner class, so it reads planList and the selection fields of the activity
     * directly, and a card click changes the same selection that the select button reads.
     */
    public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {

        @Override
        public int getItemCount() {
            return planList.size();
        }

        @Override
        public void onBindViewHolder(final PlanHolder viewHolder, final int position) {

            // Hidden first because holders are recycled; without this, a discount or description
            // bound for an earlier item would stay visible on an item that has none.
            PlanHolder.getTextViewPlanDiscount(viewHolder).setVisibility(View.GONE);
            PlanHolder.getTextViewPlanDescription(viewHolder).setVisibility(View.GONE);

            // VIEW DISCOUNT
            if (planList.get(position).getDiscount() != null) if (planList.get(position).getDiscount().length() > 0) {
                PlanHolder.getTextViewPlanDiscount(viewHolder).setVisibility(View.VISIBLE);
                PlanHolder.getTextViewPlanDiscount(viewHolder).setText(planList.get(position).getDiscount());
            }

            // VIEW DESCRIPTION
            if (planList.get(position).getDescription() != null)
                if (planList.get(position).getDescription().length() > 0) {
                    PlanHolder.getTextViewPlanDescription(viewHolder).setVisibility(View.VISIBLE);
                    PlanHolder.getTextViewPlanDescription(viewHolder).setText(planList.get(position).getDescription());
                }

            PlanHolder.getTextViewPlanTitle(viewHolder).setText(planList.get(position).getTitle());
            // The price text is the numeric price, a space and the currency from preferences, such
            // as "4.99 USD".
            PlanHolder.getTextViewPlanPrice(viewHolder).setText(planList.get(position).getPrice() + " " + new PrefManager(getApplicationContext()).getString("APP_CURRENCY"));

            // Objects.equals compares the Integer ids by value and handles null; the == operator
            // would compare boxed references, which can differ for equal ids outside the small
            // cached range.
            if (Objects.equals(planList.get(position).getId(), selected_id)) {
                PlanHolder.getCardViewPlan(viewHolder).setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                PlanHolder.getCardViewPlan(viewHolder).setCardBackgroundColor(getResources().getColor(R.color.dark_gray));
            }

            // The click stores the id and the bound position and then redraws every card, so only
            // the newly chosen card keeps the accent colour.
            PlanHolder.getCardViewPlan(viewHolder).setOnClickListener(v -> {
                selected_id = planList.get(position).getId();
                selected_pos = position;
                planAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public PlanHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plan, viewGroup, false);
            return new PlanHolder(view);
        }

        /**
         * Looks up the five views of a plan item once when the holder is created; the static
         * getters return them from the given holder so onBindViewHolder does not search the view
         * tree again.
         */
        public class PlanHolder extends RecyclerView.ViewHolder {

            private final TextView text_view_plan_discount;
            private final CardView card_view_plan;
            private final TextView text_view_plan_title;
            private final TextView text_view_plan_description;
            private final TextView text_view_plan_price;

            public PlanHolder(final View itemView) {
                super(itemView);

                this.text_view_plan_discount = itemView.findViewById(R.id.text_view_plan_discount);
                this.card_view_plan = itemView.findViewById(R.id.card_view_plan);
                this.text_view_plan_title = itemView.findViewById(R.id.text_view_plan_title);
                this.text_view_plan_description = itemView.findViewById(R.id.text_view_plan_description);
                this.text_view_plan_price = itemView.findViewById(R.id.text_view_plan_price);

            }

            public static TextView getTextViewPlanDiscount(PlanHolder instance) {
                return instance.text_view_plan_discount;
            }

            public static CardView getCardViewPlan(PlanHolder instance) {
                return instance.card_view_plan;
            }

            public static TextView getTextViewPlanTitle(PlanHolder instance) {
                return instance.text_view_plan_title;
            }

            public static TextView getTextViewPlanDescription(PlanHolder instance) {
                return instance.text_view_plan_description;
            }

            public static TextView getTextViewPlanPrice(PlanHolder instance) {
                return instance.text_view_plan_price;
            }
        }
    }
}
