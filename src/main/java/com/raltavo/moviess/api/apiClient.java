/*
 * Keeps one Retrofit instance, built on first use and built again whenever the "moviess.api.url"
 * system property changes. Callers create typed services such as apiRest from it.
 */
package com.raltavo.moviess.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the app's API. The base URL is the "moviess.api.url" setting
 * (a system property), on this machine unless set. Callbacks run on the main thread.
 */
public class apiClient {

    public static final String API_URL_SETTING = "moviess.api.url";
    private static final String DEFAULT_API_URL = "http://127.0.0.1:8080/api/";

    private static Retrofit retrofit;

    /**
     * Synchronized so two threads cannot build the instance at once. Retrofit requires the base
     * URL to end in "/", so a value like ".../api" makes the builder throw.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(API_URL_SETTING, DEFAULT_API_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Posting to a Handler on the main looper delivers every enqueue callback on the UI
            // thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
