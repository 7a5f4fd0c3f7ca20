package com.ixlerel.dev1035109.app1346282;

/**
 * Metadata fetch listener bound to one AudioItem; the fetched info goes back to the activity
 * together with that same item.
 */
final class Shoutcastradio_1621149511_8885d9dacf$15
  implements MetadataFetchTask.Listener
{
  final Shoutcastradio_1621149511_8885d9dacf this$0;
  final AudioItem val$item;
  
  Shoutcastradio_1621149511_8885d9dacf$15(Shoutcastradio_1621149511_8885d9dacf paramShoutcastradio_1621149511_8885d9dacf, AudioItem paramAudioItem)
  {
    this$0 = paramShoutcastradio_1621149511_8885d9dacf;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only the messages for codes -3 and -1 are kept.
    if ((paramInt == -3) || (paramInt == -1)) {
      // Other codes leave the last stored message unchanged.
      this$0.statusMessage = paramString;
    }
  }
  
  @Override
  public final void onInfoReceived(ShoutcastInfo paramShoutcastInfo)
  {
    this$0.showTrackInfo(val$item, paramShoutcastInfo);
  }
}
