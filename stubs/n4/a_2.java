// Stand-in for the Cast SDK's button factory (n4.a_2). Casting needs a device and Google's Cast
// service, which this build has not: the menu item and the button are shown with no route to find.
package n4;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class a_2 {

    private a_2() {
    }

    public static MenuItem a(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu has no item " + menuResourceId);
        }
        return item.setVisible(true);
    }

    public static void b(Context context, MediaRouteButton button) {
        button.setRouteSelector(MediaRouteSelector.EMPTY);
    }
}
