/*
 * Loads a payment configuration from a primary URL, falling back to a second URL when the first
 * fails, and reports a result or an error on the main thread. fetch picks the order, and
 * requestUrl runs each OkHttp call asynchronously. Each failure is turned into a short reason
 * string through InternalCallback, and postResult and postError hand the outcome to the main
 * looper. Parsing tries Gson first, then org.json, and accepts a config only if isValid returns
 * true.
 */
package com.raltavo.moviess.Utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ConfigFetcher {

    /**
     * Public listener whose methods run on the main thread via mainHandler.
     */
    public interface Callback {
        void onResult(PaymentConfig config);
        void onError(Exception error);
    }

    /**
     * Per-request listener called on OkHttp's background thread; fetch chains these to move from
     * the primary to the fallback.
     */
    public interface InternalCallback {
        void onParsed(PaymentConfig config);
        void onFailureReason(String message);
    }

    private final OkHttpClient client;
    private final Gson gson;
    private final Handler mainHandler;

    public ConfigFetcher() {
        // Each of the three timeouts is 4 seconds per request, so a failed primary followed by the
        // fallback can take roughly twice as long.
        client = new OkHttpClient.Builder()
                .connectTimeout(4, TimeUnit.SECONDS)
                .readTimeout(4, TimeUnit.SECONDS)
                .writeTimeout(4, TimeUnit.SECONDS)
                .build();
        gson = new Gson();
        // Bound to the main looper so the public callbacks can touch UI directly.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A blank URL counts as missing. When both are blank, the error is posted without any request.
     * The final error carries only the last attempt's reason. For example, if the primary returns
     * HTTP 500 and the fallback hits a network error, only the network error appears in the
     * message.
     */
    public void fetch(String primaryUrl, String fallbackUrl, Callback callback) {

        if ((primaryUrl == null || primaryUrl.trim().isEmpty())
                && (fallbackUrl == null || fallbackUrl.trim().isEmpty())) {
            postError(callback, new Exception("Payment configuration not available. Please contact support."));
            return;
        }

        if (primaryUrl != null && !primaryUrl.trim().isEmpty()) {
            requestUrl(primaryUrl.trim(), new InternalCallback() {
                @Override
                public void onParsed(PaymentConfig config) {
                    postResult(callback, config);
                }

                @Override
                public void onFailureReason(String primaryReason) {
                    if (fallbackUrl == null || fallbackUrl.trim().isEmpty()) {
                        postError(callback, new Exception("Unable to load payment configuration. " + primaryReason));
                        return;
                    }

                    requestUrl(fallbackUrl.trim(), new InternalCallback() {
                        @Override
                        public void onParsed(PaymentConfig config) {
                            postResult(callback, config);
                        }

                        @Override
                        public void onFailureReason(String fallbackReason) {
                            postError(callback, new Exception("Unable to load payment configuration. " + fallbackReason));
                        }
                    });
                }
            });
            return;
        }

        // Reached only when the primary is blank, and the first check guarantees the fallback is
        // non-blank here.
        requestUrl(fallbackUrl.trim(), new InternalCallback() {
            @Override
            public void onParsed(PaymentConfig config) {
                postResult(callback, config);
            }

            @Override
            public void onFailureReason(String reason) {
                postError(callback, new Exception("Unable to load payment configuration. " + reason));
            }
        });
    }

    private void requestUrl(String url, InternalCallback internalCallback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                internalCallback.onFailureReason("Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status closes the response and reports "HTTP <code>" without reading
                // the body.
                if (!response.isSuccessful()) {
                    internalCallback.onFailureReason("HTTP " + response.code());
                    response.close();
                    return;
                }

                String json = response.body() != null ? response.body().string() : "";
                // The body is read in full before closing, since the string cannot be read after
                // close.
                response.close();

                if (json == null || json.trim().isEmpty()) {
                    internalCallback.onFailureReason("Empty response");
                    return;
                }

                PaymentConfig config = null;
                try {
                    config = gson.fromJson(json, PaymentConfig.class);
                } catch (Throwable ignored) {
                }

                // Fall back to manual parsing when Gson yields nothing usable
                if (config == null || !config.isValid()) {
                    // Gson can leave fields null or fail outright, so org.json gets a second try.
                    // Any exception here leaves the earlier result in place.
                    try {
                        config = parseWithJsonObject(json);
                    } catch (Exception ignored) {
                    }
                }

                // Rejected when neither parser produced a config that passes isValid.
                if (config == null || !config.isValid()) {
                    internalCallback.onFailureReason("Invalid config format");
                    return;
                }

                internalCallback.onParsed(config);
            }
        });
    }

    /**
     * Missing string fields become "" and timeout_ms defaults to 3000. Whether the result is
     * usable is left to isValid.
     */
    private PaymentConfig parseWithJsonObject(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        PaymentConfig config = new PaymentConfig();
        config.pay_url = obj.optString("pay_url", "").trim();
        config.success_url = obj.optString("success_url", "").trim();
        config.callback_url = obj.optString("callback_url", "").trim();
        config.transaction_check_url = obj.optString("transaction_check_url", "").trim();
        config.activation_api = obj.optString("activation_api", "").trim();
        config.deep_link_scheme = obj.optString("deep_link_scheme", "").trim();
        config.deep_link_host = obj.optString("deep_link_host", "").trim();
        config.timeout_ms = obj.optInt("timeout_ms", 3000);
        return config;
    }

    /**
     * Posted rather than called directly, because requestUrl's callbacks arrive on a background
     * thread.
     */
    private void postResult(Callback callback, PaymentConfig config) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(config);
            }
        });
    }

    private void postError(Callback callback, Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
