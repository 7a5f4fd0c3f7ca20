/*
 * PodcastPreferences stores one of these by name and defaults to STREAM.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Where tracks are played from: straight from the network, or from the download cache.
 */
public enum PlaybackSource {
    STREAM, CACHE
}
