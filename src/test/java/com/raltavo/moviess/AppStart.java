/*
 * Runs the app end to end under Robolectric against a local ApiStubServer loaded from a JSON data
 * file. The server's URL goes into the system property that apiClient reads. A logged-in user is
 * written to PrefManager, and the values from apiRest.check go to SubscriptionAccessManager. The
 * home, channels and streams screens are then opened in turn, each reached by a click in the one
 * before. snapshot draws each window into a PNG, and open polls the main looper until the screen's
 * list has rows.
 */
package com.raltavo.moviess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import apistub.ApiStubServer;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.ui.activities.HomeActivity;
import com.raltavo.moviess.ui.activities.IptvAllChannelsActivity;
import com.raltavo.moviess.ui.activities.IptvChannelStreamsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the API server replacement on this machine, the demo user logged
 * in as the larger app would, then the launcher and the IPTV screens, each left as a PNG under
 * target/start/. Left out of `mvn test`; run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStubServer server = new ApiStubServer(new File("stubs/apistub/data.json"));
        // Set before any client is built so that every call below goes to the local server; the
        // finally block stops the server even when a step throws.
        System.setProperty(apiClient.API_URL_SETTING, server.start());
        try {
            Context context = RuntimeEnvironment.getApplication();
            PrefManager prefManager = new PrefManager(context);
            // These entries mark the demo user as logged in with id 2 and a token. The check
            // response's values are stored before any screen starts, so the home screen is built
            // with them.
            prefManager.setString("LOGGED", "TRUE");
            prefManager.setString("ID_USER", "2");
            prefManager.setString("TOKEN_USER", "gold-token");
            new SubscriptionAccessManager(context).updateFromApiValues(apiClient.getClient()
                    .create(apiRest.class).check(1, 2).execute().body().getValues());

            Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            snapshot(home, "home.png");

            home.findViewById(R.id.button_iptv_channels).performClick();
            // The click does not start the next activity; the shadow only records its intent,
            // which open then launches by hand.
            Activity channels = open(shadowOf(home).getNextStartedActivity(), R.id.recycler_channels);
            snapshot(channels, "channels.png");

            RecyclerView list = channels.findViewById(R.id.recycler_channels);
            // findViewHolderForAdapterPosition only finds a row that is already laid out, which
            // open's polling waits for. Clicking the first channel records the intent for its
            // streams screen.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Activity streams = open(shadowOf(channels).getNextStartedActivity(), R.id.recycler_streams);
            snapshot(streams, "streams.png");
            System.out.println("Started: " + list.getAdapter().getItemCount() + " channels listed, "
                    + ((RecyclerView) streams.findViewById(R.id.recycler_streams)).getAdapter().getItemCount()
                    + " streams of the first; PNGs in target/start/");
        } finally {
            server.stop();
        }
    }

    /** Launches the screen the intent names and waits until its list has rows from the server. */
    private static Activity open(Intent intent, int listId) throws InterruptedException {
        // Any intent that does not name IptvAllChannelsActivity is launched as
        // IptvChannelStreamsActivity, so this helper only serves those two screens.
        Class<? extends Activity> screen = intent.getComponent().getClassName()
                .equals(IptvAllChannelsActivity.class.getName())
                ? IptvAllChannelsActivity.class : IptvChannelStreamsActivity.class;
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        // Waits at most 250 rounds of 20 ms, about 5 seconds. Sleeping lets server responses
        // arrive, and idling the main looper runs their callbacks. On timeout the activity is
        // returned with an empty list instead of failing.
        for (int i = 0; i < 250 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // mkdirs returns false when the directory already exists, so its result is not checked;
        // the stream below fails if the directory could not be made.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The quality value has no effect for the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
