/*
 * Forwards a MetadataFetchTask's callbacks to the Shoutcastradio_1621149511_8885d9dacf activity it
 * was built with: failure messages go to its statusMessage, and received figures are shown against
 * the bound item.
 */
package com.ixlerel.dev1035109.app1346282;

/**
 * Metadata fetch listener bound to one AudioItem; the fetched info goes back to the activity
 * together with that same item.
 */
final class Shoutcastradio_1621149511_8885d9dacf_MetadataListener
  implements MetadataFetchTask.Listener
{
  final Shoutcastradio_1621149511_8885d9dacf outer;
  final AudioItem item;
  
  Shoutcastradio_1621149511_8885d9dacf_MetadataListener(Shoutcastradio_1621149511_8885d9dacf activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onStatus(String message, int statusCode)
  {
    // Only the messages for a failed fetch and a page with no figures are kept.
    if ((statusCode == MetadataFetchTask.STATUS_NO_FIGURES) || (statusCode == MetadataFetchTask.STATUS_FETCH_FAILED)) {
      // Other codes leave the last stored message unchanged.
      outer.statusMessage = message;
    }
  }
  
  @Override
  public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
  {
    // The item fixed at construction goes along with the info, not an item looked up when the
    // answer arrives.
    outer.showTrackInfo(item, shoutcastInfo);
  }
}
