/*
 * Starts the Unity Ads SDK with the game id from PrefManager, at most once per process: an empty
 * id or an SDK that is already initialised makes the call do nothing.
 */
package com.raltavo.moviess.Utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.raltavo.moviess.Provider.PrefManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Starts Unity Ads with the game id of the admin settings. Without a game id nothing starts.
 */
public class ZeeFlixUnityAd {

    private static final String KEY_GAME_ID = "ADMIN_UNITY_GAME_ID";

    public void initializeUnityAd(Context context, Activity activity) {
        // The application context only reads the setting; the Activity is what UnityAds.initialize
        // receives.
        String gameId = new PrefManager(context.getApplicationContext()).getString(KEY_GAME_ID);
        if (TextUtils.isEmpty(gameId) || UnityAds.isInitialized()) {
            return;
        }
        // The id is trimmed, and the third argument false turns test mode off.
        UnityAds.initialize(activity, gameId.trim(), false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            }
        });
    }
}
