/*
 * Describes one track and travels between screens and the service as a Parcelable. SourceType
 * decides how the track is played and whether it can be cached or shared; parse picks it from a
 * written name, else from the url. Two items count as the same when url and title match.
 */
package com.ixlerel.dev1035109.app1346282;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry: a url with its title, description and tags, and the type of source it names.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of source a track names, as written in a screen's track-types array.
     */
    public enum SourceType {
        STREAM, PLS, ASSET, FILE;

        public boolean isStream() {
            return this == STREAM || this == PLS;
        }

        /**
         * True for a playlist file that must be fetched and expanded into its streams.
         */
        public boolean isPlaylistFile() {
            return this == PLS;
        }

        /**
         * Reads a type name ("stream", "pls", "asset", "file"); an unknown name is told by
         * the url: a .pls file, an http(s) stream, else a bundled asset.
         */
        static SourceType parse(String type, String url) {
            // Case and surrounding spaces are ignored: " Pls" gives PLS. A name that matches no
            // constant falls through to the url rules, which never give FILE.
            if (type != null) {
                try {
                    return valueOf(type.trim().toUpperCase(java.util.Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                }
            }
            String lower = url != null ? url.toLowerCase(java.util.Locale.ROOT) : "";
            if (lower.endsWith(".pls")) {
                return PLS;
            }
            return lower.startsWith("http://") || lower.startsWith("https://") ? STREAM : ASSET;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.STREAM);

    public String url;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public SourceType type;

    public AudioItem(String url, String title, String description, SourceType type) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The one shared item that stands for "no item".
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isLocalAsset() {
        return type == SourceType.ASSET;
    }

    /**
     * Only whole files can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return type == SourceType.FILE;
    }

    /**
     * A url that others can open: anything but a bundled asset.
     */
    public boolean isShareable() {
        return type != SourceType.ASSET && url != null && url.length() > 0;
    }

    public boolean isSameAs(AudioItem other) {
        // Description, tags and type take no part in the comparison; nulls compare equal to nulls.
        return other != null && equal(url, other.url) && equal(title, other.title);
    }

    public static boolean isSameItem(AudioItem first, AudioItem second) {
        // Two nulls are the same item; one null and one item are not.
        return first == second || (first != null && first.isSameAs(second));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back in the same order;
        // the type goes by its constant name.
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The constructor takes only the first three strings; the type is filled in last,
            // matching the write order.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.type = SourceType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
