/*
 * Takes SET_DOWNLOADED requests carrying a cache file name, a key and a path: the map comes from
 * AudioCacheService when it holds that file, otherwise from the file itself, or new when there is
 * no file yet. The entry is marked cached and DOWNLOADED, its path updated, and the map written
 * back through AudioCacheSaver.write. Runs in the foreground the same way AudioCacheSaver does.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file other than the current one, and saves that file.
 * Answers SAVED with KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT, or ERROR with KEY.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String P = "com.ixlerel.dev1035109.app1346282.";
    static final String ACTION_SET_DOWNLOADED = P + "AudioCacheUpdater.action.SET_DOWNLOADED";
    static final String EXTRA_AUDIO_CACHE_FILENAME = P + "extra.AUDIO_CACHE_FILENAME";
    static final String EXTRA_KEY = P + "extra.KEY";
    static final String EXTRA_PATH = P + "extra.PATH";
    static final String EXTRA_AUTOPLAY = P + "extra.AUTOPLAY";
    static final String EXTRA_AUTOPLAY_INTENT = P + "extra.AUTOPLAY_INTENT";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startInForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is ignored and gets no broadcast.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        boolean saved = false;
        try {
            // A map held by the service is changed in place, so its holder sees the new entry at
            // once.
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                map = read(filename);
            }
            map.setFlag(key, true);
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            // Only the last path segment is kept, and setPath joins it under the cache folder:
            // "dir/abc.mp3" becomes abc.mp3 in getDirectory(). A path equal to the stored one is
            // left as is.
            if (path != null && !path.equals(map.getPath(key))) {
                map.setPath(key, path.substring(path.lastIndexOf('/') + 1));
            }
            saved = AudioCacheSaver.write(this, filename, map);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent(P + "AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_KEY, key);
        // The path and autoplay extras go out only with SAVED, so a receiver of SAVED gets
        // everything the request carried.
        if (saved) {
            broadcast.putExtra(EXTRA_PATH, path);
            broadcast.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
            broadcast.putExtra(EXTRA_AUTOPLAY_INTENT, intent.<PendingIntent>getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * The file's map, or a new one when there is no such file yet.
     */
    private AudioCacheMap read(String filename) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
            return AudioCacheMap.readFrom(in);
        } catch (FileNotFoundException e) {
            return new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
