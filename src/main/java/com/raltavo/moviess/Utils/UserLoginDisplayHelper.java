/*
 * Formats a one-line description of how the user signed in, such as Google Login - user1, from the
 * login type and username stored under TYPE_USER and USERN_USER.
 */
package com.raltavo.moviess.Utils;

import android.text.TextUtils;

import com.raltavo.moviess.Provider.PrefManager;

import java.util.Locale;

public final class UserLoginDisplayHelper {

    private UserLoginDisplayHelper() {
    }

    public static String buildLoginIdentityLine(PrefManager prefManager) {
        if (prefManager == null) {
            return "";
        }

        return buildLoginIdentityLine(
                prefManager.getString("TYPE_USER"),
                prefManager.getString("USERN_USER"));
    }

    public static String buildLoginIdentityLine(String loginType, String username) {
        // Type matching ignores case and surrounding spaces, and an unrecognized or empty type
        // falls back to the plain Login label.
        String normalizedType = sanitize(loginType).toLowerCase(Locale.US);
        String normalizedUsername = sanitize(username);

        String label;
        switch (normalizedType) {
            case "email":
                label = "Email Login";
                break;
            case "facebook":
                label = "Facebook Login";
                break;
            case "google":
                label = "Google Login";
                break;
            case "phone":
                label = "Mobile Login";
                break;
            default:
                label = "Login";
                break;
        }

        // Without a username only the label is returned, with no trailing separator.
        if (TextUtils.isEmpty(normalizedUsername)) {
            return label;
        }

        return label + " - " + normalizedUsername;
    }

    /**
     * Treats null and the literal strings null and x, in any case, as no value, so GOOGLE with
     * username x gives just Google Login.
     */
    private static String sanitize(String value) {
        if (value == null) {
            return "";
        }

        String trimmed = value.trim();
        if ("null".equalsIgnoreCase(trimmed) || "x".equalsIgnoreCase(trimmed)) {
            return "";
        }

        return trimmed;
    }
}
