/*
 * Closes dialog 3 on the activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev1035109.app1346282;

import android.widget.Toast;

final class TrackInfoErrorRunnable
        implements Runnable {
    final Shoutcastradio_1621146989_8d577bcd20 outer;

    TrackInfoErrorRunnable(Shoutcastradio_1621146989_8d577bcd20 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
