package com.ixlerel.dev1035109.app1346282;

import android.widget.Toast;

final class TrackInfoErrorRunnable
        implements Runnable {
    final Shoutcastradio_1621146989_8d577bcd20 outer;

    TrackInfoErrorRunnable(Shoutcastradio_1621146989_8d577bcd20 the_app) {
        outer = the_app;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
