/*
 * Handles one track lookup's answer for the activity: it closes the lookup's progress dialog and
 * receiver, copies the found or blank values into the activity's track-info fields, and then shows
 * the track-info dialog.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Fills the info fields from a track lookup for item, then closes the progress dialog and opens
 * the track-info dialog.
 */
final class Shoutcastradio_1621149511_8885d9dacf_TrackInfoCallback
  implements TrackInfoListener
{
  final Shoutcastradio_1621149511_8885d9dacf outer;
  final AudioItem item;
  
  Shoutcastradio_1621149511_8885d9dacf_TrackInfoCallback(Shoutcastradio_1621149511_8885d9dacf activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(Shoutcastradio_1621149511_8885d9dacf.DIALOG_GETTING_TRACK_INFO);
    outer.removeLookupTrackInfoReceiver();
    // The dialog's heading always comes from the item; the lookup's own title goes to infoTitle.
    outer.trackInfoTitle = item.title;
    // A null result still opens the dialog. Artist, title and album are emptied so values from an
    // earlier item never show.
    if (trackInfo != null)
    {
      outer.trackInfoArtist = trackInfo.artist;
      outer.infoTitle = trackInfo.title;
      outer.trackInfoAlbum = trackInfo.album;
    }
    else
    {
      outer.trackInfoArtist = "";
      outer.infoTitle = "";
      outer.trackInfoAlbum = "";
    }
    // Cleared on every answer, whatever the lookup returned.
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.setTrackReceiver();
    // All these steps run before showDialog, so the dialog built there sees the new fields and the
    // flag.
    outer.showingTrackInfo = true;
    outer.setTitleHeaderToRegular();
    outer.showDialog(Shoutcastradio_1621149511_8885d9dacf.DIALOG_TRACK_INFO);
  }
}
