/*
 * Serves each request on the IntentService worker thread. It copies the track's bytes into a
 * shared sound folder under the file name from its url and records a media-store row flagged for
 * the sound type. From Android 10 the media store creates the file and the copy goes to its
 * stream; before that, the file is written directly and then registered. The resulting Uri becomes
 * the default sound of that type.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (a bundled asset or a file) to the device's ringtone, notification or alarm
 * folder, registers it with the media store and makes it that default sound. Answers
 * RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
    private static final String P = "com.ixlerel.dev1035109.app1346282.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = P + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = P + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = P + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = P + "RINGTONE_SET";
    static final String BROADCAST_ERROR = P + "ERROR";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev1035109.app1346282.extra.ERROR_MESSAGE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A request without a type sets the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            if (item == null) {
                throw new IOException("Not a sound file");
            }
            // Notification and alarm have their own folders; any other type, not just
            // TYPE_RINGTONE, uses the ringtones folder.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            // The last path segment of the url names the copy; for example, "sounds/bell.mp3"
            // gives "bell.mp3".
            String name = new File(Uri.parse(item.url).getPath()).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the media store owns the shared folders: it makes the file.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("The media store took no " + name);
                }
                // The row exists before the bytes are written, and copy() closes the stream it is
                // given.
                copy(item, folder, getContentResolver().openOutputStream(uri));
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                target.getParentFile().mkdirs();
                copy(item, folder, new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                // Registration comes after the copy, with DATA pointing at the written file.
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
                if (uri == null) {
                    // If the media store returns no row, the plain file Uri is used instead.
                    uri = Uri.fromFile(target);
                }
            }
            // Reached only after a successful copy, so a failed copy leaves the default unchanged.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(BROADCAST_RINGTONE_SET);
        } catch (IOException | RuntimeException e) {
            result = new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // see the answer.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private void copy(AudioItem item, String folder, OutputStream destination) throws IOException {
        // Both streams are closed here, including the destination that the caller opened.
        try (InputStream in = open(item, folder); OutputStream out = destination) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isLocalAsset()) {
            // Bundled assets are looked up under folder when it is not empty; folder "tones" with
            // url "a.mp3" opens "tones/a.mp3".
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.url : item.url);
        }
        Uri uri = Uri.parse(item.url);
        // A file scheme or no scheme reads the local path; any other scheme is opened through
        // java.net.URL.
        return "file".equals(uri.getScheme()) || uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : new URL(item.url).openStream();
    }
}
