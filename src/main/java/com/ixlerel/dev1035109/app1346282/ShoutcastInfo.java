/*
 * Parses a station's comma-separated status page into six integer figures and a song title, and
 * returns the shared empty() instance whenever the page cannot be read.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * The live figures of a SHOUTcast station, as its 7.html page gives them:
 * current listeners, status, peak, max, unique listeners, bitrate, song title.
 */
public class ShoutcastInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    public int currentListeners;
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    /**
     * Starts empty and is only ever set from trimmed text, so getSongTitle() never returns null.
     */
    private String songTitle = "";

    /**
     * The one shared instance that stands for "no figures".
     */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads a 7.html body such as "&lt;html&gt;&lt;body&gt;3,1,5,32,4,128,Artist - Song&lt;/body&gt;&lt;/html&gt;".
     * The song title may hold commas and may be missing; a body without the six figures gives
     * empty().
     */
    public static ShoutcastInfo parse(String html) {
        if (html == null) {
            return EMPTY;
        }
        // Strips every tag, in any letter case, before splitting.
        String text = html.replaceAll("(?i)<[^>]*>", "").trim();
        // A limit of 7 keeps commas inside the title: "3,1,5,32,4,128,A, B" gives seven fields,
        // the last being "A, B".
        String[] fields = text.split(",", 7);
        if (fields.length < 6) {
            return EMPTY;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.status = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        // Exactly six fields, as in "3,1,5,32,4,128", leave the title empty.
        info.songTitle = fields.length > 6 ? fields[6].trim() : "";
        return info;
    }
}
