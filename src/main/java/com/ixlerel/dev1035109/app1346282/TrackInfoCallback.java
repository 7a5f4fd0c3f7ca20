package com.ixlerel.dev1035109.app1346282;

final class TrackInfoCallback
        implements TrackInfoListener {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    TrackInfoCallback(Shoutcastradio_1621146989_8d577bcd20 the_app, AudioItem the_item) {
        outer = the_app;
        item = the_item;
    }

    /**
     * Closes dialog 3 and opens dialog 2 with the lookup result. Title and URL always come from
     * the item, never from the lookup.
     */
    @Override
    public final void onTrackInfo(TrackInfo track_info) {
        outer.removeDialog(3);
        outer.removeLookupTrackInfoReceiver();
        outer.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre left blank.
        if (track_info != null) {
            outer.trackInfoArtist = track_info.artist;
            outer.trackInfoAlbum = track_info.album;
            outer.trackInfoGenre = track_info.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoUrl = item.url;
        outer.setTrackReceiver();
        outer.showingTrackInfo = true;
        outer.setTitleHeaderToRegular();
        outer.showDialog(2);
    }
}
