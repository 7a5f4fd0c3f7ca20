package com.ixlerel.dev1035109.app1346282;

/**
 * Fills the info fields from a track lookup for val$item, then closes dialog 3 and opens dialog 2.
 */
final class Shoutcastradio_1621149511_8885d9dacf$16
  implements TrackInfoCallback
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
    Shoutcastradio_1621149511_8885d9dacf.access$5200(this$0);
    this$0.infoItemTitle = val$item.title;
    // A null result still opens the dialog. Artist, title and album are emptied so values from an
    // earlier item never show.
    if (paramTrackInfo != null)
    {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoTitle = paramTrackInfo.title;
      this$0.infoAlbum = paramTrackInfo.album;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoTitle = "";
      this$0.infoAlbum = "";
    }
    this$0.infoComment = "";
    this$0.infoItemDescription = val$item.description;
    Shoutcastradio_1621149511_8885d9dacf.access$5000(this$0);
    this$0.infoDialogRequested = true;
    Shoutcastradio_1621149511_8885d9dacf.access$5400(this$0);
    this$0.showDialog(2);
  }
}
