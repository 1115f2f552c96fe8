/*
 * Stops MediaRouteButtons from opening the cast flow when the user lacks cast access.
 * bindAllButtons walks a view tree depth-first and passes each MediaRouteButton it finds to
 * bindButton, which installs touch and key listeners. On each event the listeners re-check
 * CastAccessManager.hasCastAccess with a fresh SubscriptionAccessManager. With access they return
 * false, so the button behaves normally. Without access they consume the event and, on release,
 * show a toast with the required-plan message and notify the optional listener.
 */
package com.raltavo.moviess.Utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;

import java.lang.reflect.Method;

public final class ImmediateCastClickHelper {

    /**
     * Optional callback run after the denial toast is shown; passing null skips only this step.
     */
    public interface OnAccessDeniedListener {
        void onAccessDenied();
    }

    private ImmediateCastClickHelper() {
    }

    public static void bindAllButtons(Activity activity, View root, OnAccessDeniedListener listener) {
        if (activity == null || root == null) {
            return;
        }

        // The button check comes before the ViewGroup check, so the root itself is bound as well
        // as its descendants.
        if (root instanceof MediaRouteButton) {
            bindButton(activity, (MediaRouteButton) root, listener);
        }

        if (!(root instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) root;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            bindAllButtons(activity, viewGroup.getChildAt(i), listener);
        }
    }

    public static void bindButton(Activity activity, MediaRouteButton button, OnAccessDeniedListener listener) {
        if (activity == null || button == null) {
            return;
        }

        button.setOnTouchListener((v, event) -> {
            if (event == null) {
                return false;
            }

            SubscriptionAccessManager subscriptionAccessManager =
                    new SubscriptionAccessManager(activity.getApplicationContext());
            // Access is evaluated on every touch event, so a plan change takes effect on the next
            // gesture without rebinding.
            if (CastAccessManager.hasCastAccess(activity.getApplicationContext(), subscriptionAccessManager)) {
                return false;
            }

            // The whole gesture is consumed, so the button never receives the click. The message
            // is shown only on ACTION_UP, giving one toast per tap rather than one per move event.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showDeniedUi(activity, listener);
            }
            return true;
        });

        button.setOnKeyListener((v, keyCode, event) -> {
            if (event == null) {
                return false;
            }

            int action = event.getAction();
            boolean confirmKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
            // Keys other than DPAD centre and the two Enter keys pass through untouched, so focus
            // navigation keeps working.
            if (!confirmKey) {
                return false;
            }

            SubscriptionAccessManager subscriptionAccessManager =
                    new SubscriptionAccessManager(activity.getApplicationContext());
            if (CastAccessManager.hasCastAccess(activity.getApplicationContext(), subscriptionAccessManager)) {
                return false;
            }

            // Both key down and key up are consumed, but the message appears only on key up, once
            // per press.
            if (action == KeyEvent.ACTION_UP) {
                showDeniedUi(activity, listener);
            }
            return true;
        });
    }

    private static void showDeniedUi(Activity activity, OnAccessDeniedListener listener) {
        String message = CastAccessManager.buildRequiredPlanMessage(activity.getApplicationContext());
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (listener != null) {
            listener.onAccessDenied();
        }
    }

    private static void showDialog(MediaRouteButton button) {
        try {
            Method method = MediaRouteButton.class.getMethod("showDialog");
            method.setAccessible(true);
            method.invoke(button);
        } catch (Exception ignored) {
        }
    }
}
