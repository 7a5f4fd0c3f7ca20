package com.ixlerel.dev1035109.app1346282;

/**
 * Passes metadata results for one item to the activity.
 */
final class MetadataListener
        implements MetadataFetchTask.Listener {
    final Shoutcastradio_1621146989_8d577bcd20 outer;
    final AudioItem item;

    MetadataListener(Shoutcastradio_1621146989_8d577bcd20 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        outer.updateTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onStatus(String message, int statusCode) {
        // Only a failed fetch or a page with no figures stores the message; other codes are ignored.
        if ((statusCode == MetadataFetchTask.STATUS_NO_FIGURES)
                || (statusCode == MetadataFetchTask.STATUS_FETCH_FAILED)) {
            outer.metadataStatusMessage = message;
        }
    }
}
