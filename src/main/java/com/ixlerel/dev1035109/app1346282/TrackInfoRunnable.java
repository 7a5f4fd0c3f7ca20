/*
 * Shows track info for an AudioItem without any lookup result: it closes dialog 3, drops the
 * lookup receiver and resets the title header. It fills in only the item's title and URL, leaving
 * artist, album, genre and the Shoutcast field empty, then opens dialog 2.
 */
package com.ixlerel.dev1035109.app1346282;

final class TrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    TrackInfoRunnable(Shoutcastradio_1621146989_8d577bcd20 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.removeLookupTrackInfoReceiver();
        outer.setTitleHeaderToRegular();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoUrl = item.url;
        outer.setTrackReceiver();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
