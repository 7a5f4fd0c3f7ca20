/*
 * Receives a cache entry's url with the status it has just moved to.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Told each time a cache entry's status changes.
 */
public interface CacheListener {
    void onStatusChanged(String url, CacheItem.CacheStatus newStatus);
}
