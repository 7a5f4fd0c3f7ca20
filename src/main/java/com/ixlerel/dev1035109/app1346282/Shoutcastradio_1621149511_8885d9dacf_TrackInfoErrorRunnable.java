/*
 * Runs on the activity after a track-info lookup has failed. It closes the waiting dialog and
 * tells the user in a long toast.
 */
package com.ixlerel.dev1035109.app1346282;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that track info could not be fetched.
 */
final class Shoutcastradio_1621149511_8885d9dacf_TrackInfoErrorRunnable
  implements Runnable
{
  final Shoutcastradio_1621149511_8885d9dacf outer;
  
  Shoutcastradio_1621149511_8885d9dacf_TrackInfoErrorRunnable(Shoutcastradio_1621149511_8885d9dacf activity)
  {
    outer = activity;
  }
  
  @Override
  public final void run()
  {
    // removeDialog does not throw when the dialog was never shown, unlike dismissDialog, and it
    // makes the next showDialog create the dialog again.
    outer.removeDialog(Shoutcastradio_1621149511_8885d9dacf.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
