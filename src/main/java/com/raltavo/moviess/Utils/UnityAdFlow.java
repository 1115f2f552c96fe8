package com.raltavo.moviess.Utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * Static helpers around UnityAds load and show. None of them reports a load failure to the caller.
 */
public final class UnityAdFlow {

    private static final String TAG = "UnityAdFlow";

    private UnityAdFlow() {
    }

    public interface SimpleCallback {
        void run();
    }

    /**
     * Rewarded:
     *
     * - Se o Unity ainda não estiver inicializado:
     *   inicializa e NÃO chama o callback.
     *
     * - Se já estiver inicializado:
     *   faz o load e chama o callback quando carregar.
     */
    public static void loadRewarded(
            @NonNull Activity activity,
            @NonNull String rewardedPlacementId,
            @NonNull SimpleCallback afterLoaded
    ) {
        // When not yet initialized, afterLoaded is never called for this request. The caller has
        // to call again after initialization to get a loaded ad.
        if (!UnityAds.isInitialized()) {
            new ZeeFlixUnityAd().initializeUnityAd(activity, activity);
            return;
        }

        UnityAds.load(rewardedPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                afterLoaded.run();
            }

            // A failed load leaves afterLoaded uncalled.
            @Override
            public void onUnityAdsFailedToLoad(
                    String placementId,
                    UnityAds.UnityAdsLoadError error,
                    String message
            ) {
            }
        });
    }

    /**
     * Interstitial preload:
     *
     * - Se o Unity ainda não estiver inicializado:
     *   inicializa e não faz preload aqui.
     *
     * - Se já estiver inicializado:
     *   faz apenas o preload silencioso.
     */
    public static void preload(
            @NonNull Activity activity,
            @NonNull String interstitialPlacementId
    ) {
        // Fire-and-forget load, so a later showInterstitialThen has an ad ready. The result is
        // ignored.
        if (!UnityAds.isInitialized()) {
            new ZeeFlixUnityAd().initializeUnityAd(activity, activity);
            return;
        }

        UnityAds.load(interstitialPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
            }

            @Override
            public void onUnityAdsFailedToLoad(
                    String placementId,
                    UnityAds.UnityAdsLoadError error,
                    String message
            ) {
            }
        });
    }

    /**
     * Interstitial:
     *
     * - Se o Unity ainda não estiver inicializado:
     *   inicializa e continua direto para afterCompleted.
     *
     * - Se já estiver inicializado:
     *   tenta mostrar o interstitial.
     *
     * Após complete/failure, faz preload do próximo e executa afterCompleted.
     */
    public static void showInterstitialThen(
            @NonNull Activity activity,
            @NonNull String interstitialPlacementId,
            @NonNull SimpleCallback afterCompleted
    ) {
        if (!UnityAds.isInitialized()) {
            new ZeeFlixUnityAd().initializeUnityAd(activity, activity);
            // The flow is never blocked on initialization: the caller continues right away,
            // without an ad.
            afterCompleted.run();
            return;
        }

        UnityAds.show(activity, interstitialPlacementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
            }

            @Override
            public void onUnityAdsShowComplete(
                    String placementId,
                    UnityAds.UnityAdsShowCompletionState state
            ) {
                // Completed and skipped shows, and failures, all end the same way. The next ad is
                // loaded before control goes back to the caller.
                preload(activity, interstitialPlacementId);
                afterCompleted.run();
            }

            @Override
            public void onUnityAdsShowFailure(
                    String placementId,
                    UnityAds.UnityAdsShowError error,
                    String message
            ) {
                preload(activity, interstitialPlacementId);
                afterCompleted.run();
            }
        });
    }
}
