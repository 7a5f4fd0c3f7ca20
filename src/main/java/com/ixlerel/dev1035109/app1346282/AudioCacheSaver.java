/*
 * On each request the map AudioCacheService holds for the file name is written to that file,
 * replacing what was there, and a local broadcast answers SAVED or ERROR with the name. The
 * service puts up a notification from onCreate so it can run as a foreground service, and takes it
 * down in onDestroy. startInForeground and write are shared with AudioCacheUpdater.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under a file name to that file in the app's files
 * folder, as a foreground service, and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String P = "com.ixlerel.dev1035109.app1346282.";
    private static final String CHANNEL_ID = "audio_cache";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground(this);
    }

    /**
     * Services started with startForegroundService must show their notification at once.
     */
    static void startInForeground(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip
        // creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The id is one past R.id.audio_download_notification, keeping the two notifications
        // apart.
        service.startForeground(R.id.audio_download_notification + 1, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
        boolean saved = write(this, filename, AudioCacheService.getCache(filename));
        Intent broadcast = new Intent(P + "AudioCacheSaver.broadcast." + (saved ? "SAVED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheLoader.EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    static boolean write(Context context, String filename, AudioCacheMap map) {
        // A missing name or map answers false without creating a file; this is the ERROR path when
        // the service holds no map for the name.
        if (filename == null || filename.length() == 0 || map == null) {
            return false;
        }
        // MODE_PRIVATE replaces any previous contents of the file.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
            map.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
