package com.ixlerel.dev1035109.app1346282;

/**
 * Opens dialog 2 with only the item's title and description. Every track field is cleared so
 * nothing from a previous item remains.
 */
final class Shoutcastradio_1621149511_8885d9dacf$17
  implements Runnable
{
  final Shoutcastradio_1621149511_8885d9dacf this$0;
  final AudioItem val$item;
  
  Shoutcastradio_1621149511_8885d9dacf$17(Shoutcastradio_1621149511_8885d9dacf paramShoutcastradio_1621149511_8885d9dacf, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio_1621149511_8885d9dacf;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.removeLookupTrackInfoReceiver();
    this$0.setTitleHeaderToRegular();
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.infoTitle = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    this$0.setTrackReceiver();
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
