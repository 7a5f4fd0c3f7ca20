/*
 * The callback through which a lookup hands back its TrackInfo.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Receives the result of a tag lookup; null when nothing was found.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
