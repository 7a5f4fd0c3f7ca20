/*
 * Opens the url with MediaMetadataRetriever on a background thread and copies its tags into an
 * AudioItem through tags(). The callback gets that item, or null, on the main thread.
 */
package com.ixlerel.dev1035109.app1346282;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the title, artist, album and year tags of a track at a url; the callback gets an
 * AudioItem carrying them, or null when the track cannot be read.
 */
public class HtmlFetchTask extends AsyncTask<String, Void, Object> implements Cancellable {
    private final AsyncCallback callback;

    public HtmlFetchTask(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the overload for a network url; an unreadable or
            // unreachable source throws a RuntimeException, which becomes a null result.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return tags(retriever, urls[0]);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Exceptions from release are swallowed so they cannot replace the result already
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    static AudioItem tags(MediaMetadataRetriever retriever, String url) {
        AudioItem item = new AudioItem(url, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                null, AudioItem.SourceType.FILE);
        // extractMetadata returns null for a missing tag, so any of these fields may be null.
        item.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        item.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        item.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return item;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onComplete(result);
    }
}
