/*
 * Reads two settings from PrefManager: a switch for the multi-gateway payment card, and an
 * optional title that bindSubscribeCard writes onto that card's label in an open subscribe dialog.
 */
package com.raltavo.moviess.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;

/**
 * The multi-gateway payment card ("im") of the subscribe dialog, switched on by its own setting.
 */
public final class MultiGatewayPaymentUiHelper {

    private static final String KEY_ENABLED = "APP_MULTI_GATEWAY_ENABLED";
    private static final String KEY_TITLE = "APP_MULTI_GATEWAY_TITLE";

    private MultiGatewayPaymentUiHelper() {
    }

    public static boolean isEnabled(PrefManager prefManager) {
        // Only the exact value "TRUE" enables it; "true", an absent key and a null PrefManager all
        // give false.
        return prefManager != null && "TRUE".equals(prefManager.getString(KEY_ENABLED));
    }

    /**
     * Shows the gateway's title from the settings on its card; without one the layout's label
     * stays.
     */
    public static void bindSubscribeCard(Activity activity, Dialog dialog, PrefManager prefManager) {
        if (dialog == null || prefManager == null) return;
        TextView label = dialog.findViewById(R.id.text_view_instamojo_payment);
        String title = prefManager.getString(KEY_TITLE);
        // The layout of the dialog may lack the label, and then nothing is set.
        if (label != null && !TextUtils.isEmpty(title)) {
            label.setText(title.trim());
        }
    }
}
