/*
 * A plain mutable holder passed to a TrackInfoListener; each field stays null until something sets
 * it.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * The tags of one track, as a tag lookup returns them.
 */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    public String genre;
}
