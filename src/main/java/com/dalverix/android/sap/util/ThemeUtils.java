/*
 * Maps theme settings to values used for drawing: a sentinel-coded title bar gradient colour, a
 * style resource id built from a "STYLE-suffix" theme string, and a dark-theme check. The methods
 * share no state, and each works only from its arguments.
 */
package com.dalverix.android.sap.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.sap.shared.materials.themes.SapColor;

public final class ThemeUtils {

    public static final String LOG_TAG = "ThemeUtils";

    private ThemeUtils() {
    }

    public static int getBackgroundColorGradientForBoxTitleBar(final SapColor gradient, final int backgroundColor) {
        int backgroundColorGradient;
        // The result is -2 when the gradient's name matches this constant, ignoring case; -1 when
        // the gradient has the same colour as the background; and the gradient's colour otherwise.
        if ("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT".equalsIgnoreCase(gradient.getName())) {
            backgroundColorGradient = -2;
        } else if (gradient.getValue() == backgroundColor) {
            backgroundColorGradient = -1;
        } else {
            backgroundColorGradient = gradient.getValue();
        }
        return backgroundColorGradient;
    }

    public static int getAndroidThemeId(final String androidTheme, final Resources resources,
            final String packageName) {
        int androidThemeId = 0;
        String androidThemeName = "";
        if (!TextUtils.isEmpty(androidTheme)) {
            // The text splits at its first "-"; "DARK-1A2B3C" becomes the style name
            // "DarkTheme1A2B3C", and anything after the first dash is appended as it is.
            if (androidTheme.contains("-")) {
                final int separatorIndex = androidTheme.indexOf("-");
                final String themeStyle = androidTheme.substring(0, separatorIndex);
                if ("BRIGHT".equalsIgnoreCase(themeStyle)) {
                    androidThemeName += "LightTheme";
                } else if ("DARK".equalsIgnoreCase(themeStyle)) {
                    androidThemeName += "DarkTheme";
                }
                if (!TextUtils.isEmpty(androidThemeName)) {
                    final String hexColor = androidTheme.substring(separatorIndex + 1);
                    androidThemeName += hexColor;
                    // getIdentifier returns 0 when no style of that name exists in the package.
                    androidThemeId = resources.getIdentifier(androidThemeName, "style", packageName);
                }
            }
            // A non-empty value with no dash, an unknown prefix or no matching style gets logged,
            // and 0 is returned; null or empty input returns 0 without logging.
            if (androidThemeId == 0) {
                Logger.e(LOG_TAG, "Android theme name value is unknown: " + androidTheme);
            }
        }
        return androidThemeId;
    }

    public static boolean isDarkTheme(String androidTheme) {
        // Only the prefix is checked, without regard to case, so "dark-…" counts, and null returns
        // false.
        return androidTheme != null && androidTheme.toUpperCase().startsWith("DARK");
    }
}
