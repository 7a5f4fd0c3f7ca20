/*
 * Holds one cache entry's state as plain public fields, with one shared entry returned by empty()
 * for use where no real entry exists.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * One entry of the audio cache: where a track's file is, whether it is kept, and its status.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    /**
     * Created once, so every empty() call returns this same instance.
     */
    private static final CacheItem EMPTY = new CacheItem();

    /**
     * Full path of the cached file, "" before one is chosen.
     */
    public String filePath = "";
    /**
     * True while the downloaded file is kept in the cache.
     */
    public boolean cached;
    public CacheStatus status = CacheStatus.NONE;
    public int sizeInKb;

    public static CacheItem empty() {
        return EMPTY;
    }
}
