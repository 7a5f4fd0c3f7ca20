/*
 * Reads two cache flags from the same shared preferences file that PodcastPreferences uses, with a
 * default for each: Wi-Fi-only defaults to on and auto-cache defaults to off.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;

/**
 * The user's cache settings: keep cached files only while they are wanted over Wi-Fi, and
 * download queued tracks by themselves.
 */
public class NetworkUtils {
    static final String KEY_WIFI_ONLY = "cache_wifi_only";
    static final String KEY_AUTO_CACHE = "auto_cache";

    public static boolean isWifiOnly() {
        return setting(KEY_WIFI_ONLY, true);
    }

    public static boolean isAutoCacheEnabled() {
        return setting(KEY_AUTO_CACHE, false);
    }

    private static boolean setting(String key, boolean fallback) {
        Context context = Connectivity.application();
        // When Connectivity gives no application Context, the fallback is returned and preferences
        // are never read.
        return context != null ? context.getSharedPreferences(PodcastPreferences.PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(key, fallback) : fallback;
    }
}
