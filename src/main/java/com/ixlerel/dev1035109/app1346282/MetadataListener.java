package com.ixlerel.dev1035109.app1346282;

/**
 * Passes metadata results for one item to the activity.
 */
final class MetadataListener
        implements MetadataFetchTask.Listener {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    MetadataListener(Shoutcastradio_1621146989_8d577bcd20 the_app, AudioItem the_item) {
        outer = the_app;
        item = the_item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        outer.updateTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onStatus(String message, int callers_status_code) {
        // Only status codes -3 and -1 store the message; all other codes are ignored.
        if ((callers_status_code == -3)
                || (callers_status_code == -1)) {
            outer.metadataStatusMessage = message;
        }
    }
}
