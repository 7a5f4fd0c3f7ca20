/*
 * Runs each request on the IntentService's worker thread: the named file is parsed by
 * AudioCacheMap.readFrom and stored with AudioCacheService.putCache under the same name, then one
 * local broadcast reports the outcome in its action suffix. The echoed extras let the receiver
 * tell which file, and which merge request, the answer belongs to.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file from the app's files folder, registers its map with AudioCacheService and
 * answers LOADED, FILE_NOT_FOUND or ERROR, echoing the file name and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String P = "com.ixlerel.dev1035109.app1346282.";
    static final String EXTRA_FILENAME = P + "extra.FILENAME";
    static final String EXTRA_MERGE_AND_DELETE = P + "extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing or empty file name stays ERROR without touching storage.
        String result = "ERROR";
        if (filename != null && filename.length() > 0) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
                AudioCacheService.putCache(filename, AudioCacheMap.readFrom(in));
                result = "LOADED";
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(P + "AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
