package com.ixlerel.dev1035109.app1346282;

final class TrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    TrackInfoRunnable(Shoutcastradio_1621146989_8d577bcd20 the_app, AudioItem

            the_item) {
        outer = the_app;
        item = the_item;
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
