package com.ixlerel.dev1035109.app1346282;

/**
 * Fills the info fields from a track lookup for val$item, then closes dialog 3 and opens dialog 2.
 */
final class Shoutcastradio_1621149511_8885d9dacf$16
  implements TrackInfoListener
{
  final Shoutcastradio_1621149511_8885d9dacf this$0;
  final AudioItem val$item;
  
  Shoutcastradio_1621149511_8885d9dacf$16(Shoutcastradio_1621149511_8885d9dacf paramShoutcastradio_1621149511_8885d9dacf, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio_1621149511_8885d9dacf;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this$0.removeDialog(3);
    this$0.removeLookupTrackInfoReceiver();
    this$0.trackInfoTitle = val$item.title;
    // A null result still opens the dialog. Artist, title and album are emptied so values from an
    // earlier item never show.
    if (paramTrackInfo != null)
    {
      this$0.trackInfoArtist = paramTrackInfo.artist;
      this$0.infoTitle = paramTrackInfo.title;
      this$0.trackInfoAlbum = paramTrackInfo.album;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.infoTitle = "";
      this$0.trackInfoAlbum = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    this$0.setTrackReceiver();
    this$0.showingTrackInfo = true;
    this$0.setTitleHeaderToRegular();
    this$0.showDialog(2);
  }
}
