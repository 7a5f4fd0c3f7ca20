/*
 * Runs on a background thread: a MediaMetadataRetriever is pointed at the asset's slice of its
 * file, the tags are read through HtmlFetchTask.tags, and the result, or null on failure, goes to
 * the callback on the main thread.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of a bundled asset, as HtmlFetchTask does for a url.
 */
public class AssetFetchTask extends AsyncTask<AssetFileDescriptor, Void, Object> implements Cancellable {
    private final AsyncCallback callback;

    public AssetFetchTask(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            AssetFileDescriptor descriptor = descriptors[0];
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            return HtmlFetchTask.tags(retriever, null);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever and the descriptor are released whatever happened; only the first
            // descriptor is ever used, and failures while closing are ignored.
            try {
                retriever.release();
                descriptors[0].close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onComplete(result);
    }
}
