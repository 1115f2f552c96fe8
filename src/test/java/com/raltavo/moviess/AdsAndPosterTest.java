/*
 * Robolectric tests of poster caching, banner choice and Unity ad calls, each run on a new
 * HomeActivity together with the PrefManager settings that the ad helpers read. Every test starts
 * with Unity Ads marked as not initialised, so the results do not depend on test order.
 */
package com.raltavo.moviess;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.BannerAdFlow;
import com.raltavo.moviess.Utils.CashTvPoster;
import com.raltavo.moviess.Utils.UnityAdFlow;
import com.raltavo.moviess.entity.Poster;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPosterTest {

    private HomeActivity activity;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first so that a flag left by an earlier test is cleared before the activity is
        // built.
        resetUnity();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        prefs = new PrefManager(activity);
    }

    private static void resetUnity() throws Exception {
        // Sets the SDK's private static "initialized" field through reflection, so isInitialized()
        // reads false again between calls.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Test
    public void posterRoundTripStaysInsideCacheDir() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Poster poster = new Poster("p1.jpg");
        assertNull(CashTvPoster.getImage(activity, poster));
        CashTvPoster.putImage(activity, poster, bitmap);
        // The poster's image name becomes the file name inside the cache directory.
        File cached = new File(activity.getCacheDir(), "p1.jpg");
        assertTrue(cached.length() > 0);
        Bitmap back = CashTvPoster.getImage(activity, poster);
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
        // Each lookup closes its file: twenty lookups leave no descriptors open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            CashTvPoster.getImage(activity, poster);
        }
        // The allowance of 10 leaves room for descriptors that other code opens meanwhile; reading
        // /proc/self/fd needs Linux.
        assertTrue(new File("/proc/self/fd").list().length - open < 10);

        Poster escaping = new Poster("../x.jpg");
        File outside = new File(activity.getCacheDir().getParentFile(), "x.jpg");
        CashTvPoster.putImage(activity, escaping, bitmap);
        // A name with "../" must not write next to the cache directory.
        assertFalse(outside.exists());
        Files.copy(cached.toPath(), outside.toPath());
        // Even with a file placed at that outside spot, the lookup returns null, so reads are held
        // to the cache directory as well.
        assertNull(CashTvPoster.getImage(activity, escaping));
    }

    /**
     * Sets the two banner settings, shows the banner twice into one container and returns the
     * class of its only child, or null when nothing was added.
     */
    private Class<?> banner(String type, String admobId) {
        prefs.setString("ADMIN_BANNER_TYPE", type);
        prefs.setString("ADMIN_BANNER_ADMOB_ID", admobId);
        LinearLayout container = new LinearLayout(activity);
        BannerAdFlow.showBanner(activity, container, prefs, "banner_unit");
        BannerAdFlow.showBanner(activity, container, prefs, "banner_unit");
        // Two calls must leave at most one view, so showing the banner again never stacks a second
        // one.
        assertTrue(container.getChildCount() <= 1);
        return container.getChildCount() == 0 ? null : container.getChildAt(0).getClass();
    }

    @Test
    public void bannerFollowsTypeAndNeverStacks() {
        // The type and id are trimmed and the type is matched without regard to case. " admob " or
        // "Both" with an id give an AdMob view, a blank id gives no view, and any other or empty
        // type gives a Unity banner.
        assertEquals(AdView.class, banner(" admob ", "ca-app-pub-1"));
        assertEquals(AdView.class, banner("Both", " ca-app-pub-1 "));
        assertNull(banner("ADMOB", " "));
        assertEquals(BannerView.class, banner("FACEBOOK", "ca-app-pub-1"));
        assertEquals(BannerView.class, banner("", ""));
    }

    @Test
    public void unityInitialisesFirstThenReportsOnlyShows() throws Exception {
        AtomicInteger loaded = new AtomicInteger();
        AtomicInteger completed = new AtomicInteger();
        UnityAdFlow.loadRewarded(activity, "rewarded", loaded::incrementAndGet);
        UnityAdFlow.preload(activity, "inter");
        UnityAdFlow.showInterstitialThen(activity, "inter", completed::incrementAndGet);
        // Without a game id none of the three calls starts the SDK, yet the interstitial still
        // runs its completion once.
        assertFalse(UnityAds.isInitialized()); // no game id
        assertEquals(1, completed.get());

        prefs.setString("ADMIN_UNITY_GAME_ID", "1234567");
        UnityAdFlow.loadRewarded(activity, "rewarded", loaded::incrementAndGet);
        assertTrue(UnityAds.isInitialized());
        // Clearing the flag after each call shows that loadRewarded, preload and
        // showInterstitialThen each start the SDK by themselves.
        resetUnity();
        UnityAdFlow.preload(activity, "inter");
        assertTrue(UnityAds.isInitialized());
        resetUnity();
        UnityAdFlow.showInterstitialThen(activity, "inter", completed::incrementAndGet);
        assertTrue(UnityAds.isInitialized());
        assertEquals(2, completed.get());

        // Initialised: the stand-in serves no ad, so the load never reports and the show fails.
        UnityAdFlow.loadRewarded(activity, "rewarded", loaded::incrementAndGet);
        UnityAdFlow.showInterstitialThen(activity, "inter", completed::incrementAndGet);
        // The rewarded callback never ran across all three loads, while every interstitial show
        // ran its completion.
        assertEquals(0, loaded.get());
        assertEquals(3, completed.get());
    }
}
