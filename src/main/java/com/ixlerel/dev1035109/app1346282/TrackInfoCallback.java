/*
 * Receives a track-info lookup result for one AudioItem and hands it to the activity. It closes
 * dialog 3 and unregisters the lookup receiver, then fills the activity's track-info fields from
 * the item and the result. A null result leaves artist, album and genre blank. It re-registers the
 * track receiver, marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev1035109.app1346282;

final class TrackInfoCallback
        implements TrackInfoListener {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    TrackInfoCallback(Shoutcastradio_1621146989_8d577bcd20 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.removeLookupTrackInfoReceiver();
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoGenre = trackInfo.genre;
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
