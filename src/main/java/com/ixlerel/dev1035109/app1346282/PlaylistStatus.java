/*
 * Names the states of loading, expanding and saving a playlist; each ends in success or an error,
 * and all but saving can also be cancelled.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Where a playlist manager stands; its name is kept in the manager's preferences and broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
