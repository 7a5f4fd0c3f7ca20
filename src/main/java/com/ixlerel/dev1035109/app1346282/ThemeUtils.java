/*
 * Reads the theme and the label that the manifest gives the application, through the context's
 * ApplicationInfo.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;

/**
 * The app's theme and the name shared text falls back on.
 */
public class ThemeUtils {

    /**
     * The theme resource set on the application element, or 0 when the manifest sets none.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * The string resource of the app's label.
     */
    public static int getFallbackNameId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getFallbackName(Context context, int nameId) {
        // An id of 0 or below means there is no label resource, so the label is loaded through the
        // package manager instead; that also covers a label written as a literal string.
        return nameId > 0 ? context.getString(nameId) : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
