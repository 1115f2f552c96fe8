package com.raltavo.moviess.Utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.raltavo.moviess.Provider.PrefManager;

public final class BannerAdFlow {

    private BannerAdFlow() {}

    /** Inflates the correct banner ad into the container based on admin settings. */
    public static void showBanner(Activity activity, LinearLayout container,
                                   PrefManager prefManager, String unityBannerId) {
        // Without an activity, container or prefs, nothing is shown and the container keeps its
        // current views.
        if (activity == null || container == null || prefManager == null) {
            return;
        }
        // Cleared first so repeated calls never stack banners in one container.
        container.removeAllViews();

        String type = prefManager.getString("ADMIN_BANNER_TYPE");
        if (type == null) {
            type = "";
        }
        // Trimmed and upper-cased so " admob" or "Both" still match. A missing setting becomes
        // empty and falls to the default branch.
        type = type.trim().toUpperCase();

        switch (type) {
            case "ADMOB":
                showAdmob(activity, container, prefManager);
                break;
            case "BOTH":
                // BOTH shows only the AdMob banner.
                showAdmob(activity, container, prefManager);
                break;
            case "FACEBOOK":
            // FACEBOOK, empty and unrecognised types all load the Unity banner.
            default:
                showUnity(activity, container, unityBannerId);
                break;
        }
    }

    private static void showAdmob(Activity activity, LinearLayout container, PrefManager prefManager) {
        String adId = prefManager.getString("ADMIN_BANNER_ADMOB_ID");
        // With no ad unit id the container is left empty; there is no fallback to Unity.
        if (adId == null || adId.trim().isEmpty()) {
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId.trim());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Full width, with height wrapping the banner's own size.
        container.addView(adView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private static void showUnity(Activity activity, LinearLayout container, String unityBannerId) {
        // Fixed 320x50 size, whatever the container width.
        final BannerView unityBanner = new BannerView(activity, unityBannerId, new UnityBannerSize(320, 50));
        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                // no-op
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                String message = "Unity banner failed: " + (errorInfo != null ? errorInfo.errorMessage : "unknown");
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                // no-op
            }
        });
        container.addView(unityBanner, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added to the container before load(), so it holds its place in the layout while loading.
        unityBanner.load();
    }

    private static final String TAG = "BannerAdFlow";
}
