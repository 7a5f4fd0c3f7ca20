/*
 * Resolves theme attributes to style resource ids and to colours. It works either on the context's
 * current theme or on a new theme built from a single style. Both colour getters share one
 * resolver, which takes a colour written directly in the theme as well as a colour or
 * colour-state-list resource.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads styles and colours from the current theme.
 */
public class ThemeAttrs {

    /**
     * The resource an attribute of the context's theme points at, or 0 when it has none.
     */
    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references through to the final value; a literal value written in
        // the theme itself leaves resourceId at 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * A theme made of the given style alone.
     */
    public static Resources.Theme getThemeStyle(Context context, int styleRes) {
        Resources.Theme theme = context.getResources().newTheme();
        // force true lets the style override what the theme already holds, which for a new theme
        // is nothing.
        theme.applyStyle(styleRes, true);
        return theme;
    }

    /**
     * The style's primary text colour (white when it sets none).
     */
    public static int getPrimaryColor(Resources.Theme theme) {
        return color(theme, android.R.attr.textColorPrimary, 0xFFFFFFFF);
    }

    /**
     * The style's secondary text colour, or the fallback when it sets none.
     */
    public static int getSecondaryColor(Resources.Theme theme, int fallback) {
        return color(theme, android.R.attr.textColorSecondary, fallback);
    }

    private static int color(Resources.Theme theme, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(attr, value, true)) {
            return fallback;
        }
        // A literal colour such as #FF000000 is already an ARGB int in data, so there is no
        // resource to load.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // Otherwise the attribute names a colour or selector resource, and its default colour (the
        // one for no particular state) is used; a type that is neither a colour nor a resource
        // gets the fallback.
        return value.resourceId != 0 ? theme.getResources().getColorStateList(value.resourceId, theme).getDefaultColor() : fallback;
    }
}
