package com.ixlerel.dev1035109.app1346282;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Shoutcastradio_1621149511_8885d9dacf$18
  implements Runnable
{
  final Shoutcastradio_1621149511_8885d9dacf this$0;
  
  Shoutcastradio_1621149511_8885d9dacf$18(Shoutcastradio_1621149511_8885d9dacf paramShoutcastradio_1621149511_8885d9dacf)
  {
    this$0 = paramShoutcastradio_1621149511_8885d9dacf;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
