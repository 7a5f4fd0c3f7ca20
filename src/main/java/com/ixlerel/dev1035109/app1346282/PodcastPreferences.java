/*
 * Reads the playback source from the shared preferences file whose name NetworkUtils also uses.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;

/**
 * The user's playback settings, kept in the app's default preferences.
 */
public class PodcastPreferences {
    static final String PREFERENCES = "com.ixlerel.dev1035109.app1346282_preferences";
    static final String KEY_PLAYBACK_SOURCE = "playback_source";

    /**
     * STREAM unless CACHE was chosen.
     */
    public static PlaybackSource getPlaybackSource(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_PLAYBACK_SOURCE, PlaybackSource.STREAM.name());
        // Comparing names, unlike PlaybackSource.valueOf, turns an unknown stored value into
        // STREAM instead of an exception.
        return PlaybackSource.CACHE.name().equals(name) ? PlaybackSource.CACHE : PlaybackSource.STREAM;
    }
}
