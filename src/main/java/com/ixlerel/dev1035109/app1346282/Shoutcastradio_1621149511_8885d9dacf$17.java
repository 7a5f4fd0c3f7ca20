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
    Shoutcastradio_1621149511_8885d9dacf.access$5200(this$0);
    Shoutcastradio_1621149511_8885d9dacf.access$5400(this$0);
    this$0.infoItemTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoTitle = "";
    this$0.infoAlbum = "";
    this$0.infoComment = "";
    this$0.infoItemDescription = val$item.description;
    Shoutcastradio_1621149511_8885d9dacf.access$5000(this$0);
    this$0.infoDialogRequested = true;
    this$0.showDialog(2);
  }
}
