// Stand-in for a toast library the app calls under its shipped name (ah.e_2): f and d show the text
// as a plain android.widget.Toast; the last argument (an icon switch) shows nothing here.
package ah;

import android.content.Context;
import android.widget.Toast;

public final class e_2 {

    private e_2() {
    }

    public static Toast f(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast d(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, text, duration);
    }
}
