/*
 * Shows the track-info dialog for an item whose tags were not looked up. It closes the lookup's
 * progress dialog, drops the lookup receiver, fills the activity's track fields from the item
 * alone and then opens the dialog.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Opens the track-info dialog with only the item's title and description. Every track field is
 * cleared so nothing from a previous item remains.
 */
final class Shoutcastradio_1621149511_8885d9dacf_TrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1621149511_8885d9dacf outer;
  final AudioItem item;
  
  Shoutcastradio_1621149511_8885d9dacf_TrackInfoRunnable(Shoutcastradio_1621149511_8885d9dacf activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(Shoutcastradio_1621149511_8885d9dacf.DIALOG_GETTING_TRACK_INFO);
    // Drops the lookup's receiver before the fields are filled; setTrackReceiver then attaches the
    // receiver for the track being shown.
    outer.removeLookupTrackInfoReceiver();
    outer.setTitleHeaderToRegular();
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.infoTitle = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.setTrackReceiver();
    // Set before showDialog, which builds and prepares the dialog at once, so the flag is already
    // true while that happens.
    outer.showingTrackInfo = true;
    outer.showDialog(Shoutcastradio_1621149511_8885d9dacf.DIALOG_TRACK_INFO);
  }
}
