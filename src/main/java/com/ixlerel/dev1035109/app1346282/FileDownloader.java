/*
 * Runs file downloads one at a time on an IntentService worker thread. Each start intent names a
 * source URI and a target path; onHandleIntent reads them and calls downloadFile, which resolves
 * the target file, holds a Wi-Fi lock, opens a connection through HttpDownloader and writes the
 * response into the file. Start, progress, completion, error and cancellation are sent as local
 * broadcasts that carry the requesting intent's extras. A cancel intent is acted on at once in
 * onStartCommand on the main thread. It sets the volatile cancelled flags that the worker thread
 * and the DownloadProgress listener read, and onProgress returns that flag to HttpDownloader.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {

    /**
     * Action of a start intent that asks to cancel the current download rather than start one.
     */
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.action.CANCEL";
    /**
     * Actions of the local broadcasts sent for each stage of a download, each in the default
     * category.
     */
    private static final String ACTION_DOWNLOADING =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADING";
    private static final String ACTION_DOWNLOADED =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADED";
    private static final String ACTION_PROGRESS =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.PROGRESS";
    private static final String ACTION_ERROR =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.ERROR";
    private static final String ACTION_CANCELLED =
            "com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.CANCELLED";

    /**
     * Extra keys used both in request intents and in broadcasts. Broadcasts copy the request
     * extras first, so values set afterwards replace the caller's.
     */
    private static final String KEY_FROM_URI =
            "com.ixlerel.dev1035109.app1346282.extra.FROM_URI";
    private static final String KEY_TO_PATH =
            "com.ixlerel.dev1035109.app1346282.extra.TO_PATH";
    private static final String KEY_TIMESTAMP =
            "com.ixlerel.dev1035109.app1346282.extra.TIMESTAMP";
    private static final String KEY_ACCEPT_HEADER =
            "com.ixlerel.dev1035109.app1346282.extra.ACCEPT_HEADER";
    private static final String KEY_UNACCEPTABLE_MIME_TYPES =
            "com.ixlerel.dev1035109.app1346282.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String KEY_OVERWRITE =
            "com.ixlerel.dev1035109.app1346282.extra.OVERWRITE";
    private static final String KEY_ERROR_MESSAGE =
            "com.ixlerel.dev1035109.app1346282.extra.ERROR_MESSAGE";
    private static final String KEY_PROGRESS_BYTES =
            "com.ixlerel.dev1035109.app1346282.extra.PROGRESS_BYTES";
    private static final String KEY_TOTAL_BYTES =
            "com.ixlerel.dev1035109.app1346282.extra.TOTAL_BYTES";

    /**
     * These describe the download being handled now or last. They are written on the worker thread
     * and read by onStartCommand on the main thread to match cancel requests, hence volatile.
     */
    private volatile String sourceUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy, and cleared when the next download starts.
     */
    private volatile boolean cancelled;
    /**
     * Listener of the latest download, replaced for each one. The cancel paths flag it so it stops
     * sending progress.
     */
    volatile DownloadProgress progress;
    /**
     * Created in onCreate and used by every broadcast method.
     */
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener, so an active transfer learns of
        // cancellation through its next onProgress call.
        cancelled = true;
        if (progress != null) {
            progress.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel request was handled in onStartCommand; it is no download.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Resets the flag so that an earlier cancel does not stop this download.
        cancelled = false;
        sourceUri = intent.getStringExtra(KEY_FROM_URI);
        // A missing timestamp stays 0, which matches any cancel request in onStartCommand.
        timestamp = intent.getLongExtra(KEY_TIMESTAMP, 0);
        String targetPath = intent.getStringExtra(KEY_TO_PATH);
        String acceptHeader = intent.getStringExtra(KEY_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra(KEY_UNACCEPTABLE_MIME_TYPES);
        // Existing files are overwritten unless the request says otherwise.
        boolean overwrite = intent.getBooleanExtra(KEY_OVERWRITE, true);

        // Without a source or target, an error is broadcast and nothing is downloaded.
        if (sourceUri == null || targetPath == null) {
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }


        File downloadedFile = downloadFile(
                sourceUri,
                targetPath,
                acceptHeader,
                unacceptableMimeTypes,
                overwrite,
                intent
        );

        // Cancellation is checked before success, so a cancelled download never yields a
        // downloaded broadcast here, even when a file was returned.
        if (cancelled) {
            broadcastCancelled(sourceUri, intent);
            return;
        }

        // A null result means the failure was already broadcast by downloadFile.
        if (downloadedFile != null) {
            broadcastDownloaded(sourceUri, downloadedFile.getAbsolutePath(), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {
                    final String fromUri = intent.getStringExtra(KEY_FROM_URI);
                    final long time = intent.getLongExtra(KEY_TIMESTAMP, 0);
                    // The timestamp test passes when either side is 0 or the cancel is no older
                    // than the download. For example, with a download timestamp of 1000, a cancel
                    // at 900 is ignored, while a cancel at 1000 or 0 matches.
                    final boolean sameTimestamp = time == 0 ||
                            timestamp == 0 ||
                            time >= timestamp;
                    // A cancel with no URI stops whatever is running. An empty URI matches
                    // nothing. Any other URI must equal the current source and pass the timestamp
                    // test.
                    if (fromUri == null ||
                            (fromUri.length() > 0 &&
                                    fromUri.equals(sourceUri) &&
                                    sameTimestamp)) {
                        cancelled = true;
                        if (progress != null) {
                            progress.cancelled = true;
                        }
                        // Reports the current source URI, not the URI in the cancel request, along
                        // with the cancel intent's extras.
                        broadcastCancelled(sourceUri, intent);

                        // Called without a start id, so it asks the system to stop the service
                        // whatever other requests are queued.
                        stopSelf();
                    }
                }
            }
        }
        // Every intent, cancel requests included, is still handed to the superclass to be queued
        // for onHandleIntent, which passes over cancel requests.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the target file on success, or the existing file when overwriting is off. Returns
     * null after broadcasting an I/O error.
     */
    private File downloadFile(String spec, String filepath,
                              String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean overwrite,
                              Intent sourceIntent) {

        if (spec == null || filepath == null) {
            return null;
        }

        File file = new File(filepath);

        if (file.isDirectory()) {
            String filename = URLUtil.guessFileName(spec, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(
                        getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, filename);
        }

        // An existing file is returned without any network access, and the caller still reports it
        // as downloaded.
        if (!overwrite && file.exists()) {
            return file;
        }

        WifiManager.WifiLock wifiLock = null;

        try {
            final WifiManager wifiManager =
                    (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //noinspection SpellCheckingInspection
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            if (wifiLock != null) {
                // With reference counting off, the single release in finally drops the lock
                // however it was acquired.
                wifiLock.setReferenceCounted(false);
                try {
                    // If the lock cannot be acquired, the download goes on without it.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // carry on without the lock if it can't be acquired
                    e.printStackTrace();
                }
            }

            final String downloadedFilePath = file.getAbsolutePath();
            // The downloading broadcast goes out before the connection is opened and carries the
            // resolved absolute path.
            broadcastDownloading(spec, downloadedFilePath, sourceIntent);
            // A cancel that arrives before this line flags only the previous listener. The service
            // flag is still checked after the download returns.
            progress = new DownloadProgress(spec, new Intent(sourceIntent));

            if (spec == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }

            final HttpURLConnection connection =
                    HttpDownloader.openConnection(spec, acceptHeader, null, 30000, 60000);

            // When no connection is returned, nothing is written, but the file is still returned.
            if (connection != null) {
                if (unacceptableMimeTypes != null &&
                        HttpDownloader.isUnacceptable(connection, unacceptableMimeTypes)) {
                    // A rejected content type is raised as an IOException, so it takes the same
                    // error-broadcast path and yields null.
                    throw new FileNotFoundException(
                            "Unacceptable content-type.");
                }
                HttpDownloader.download(connection, file, progress);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Reports the exception message and then falls through to return null.
            broadcastError(spec, e.getMessage(), sourceIntent);
        } finally {
            // Runs on every exit, including exceptions that are not IOExceptions.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    /**
     * FROM_URI and TO_PATH are put after the copied extras, so TO_PATH holds the resolved file
     * path, including any guessed file name.
     */
    private void broadcastDownloading(String fromUri, String toPath, Intent sourceIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DOWNLOADING);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        broadcastIntent.putExtra(KEY_FROM_URI, fromUri);
        broadcastIntent.putExtra(KEY_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent sourceIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        broadcastIntent.putExtra(KEY_FROM_URI, fromUri);
        broadcastIntent.putExtra(KEY_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The total is whatever the listener last received through setTotalBytes, and is 0 if it was
     * never set.
     */
    private void broadcastProgress(String fromUri, long downloadedBytes, long totalBytes,
                                   Intent sourceIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        broadcastIntent.putExtra(KEY_FROM_URI, fromUri);
        broadcastIntent.putExtra(KEY_PROGRESS_BYTES, downloadedBytes);
        broadcastIntent.putExtra(KEY_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent sourceIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        broadcastIntent.putExtra(KEY_FROM_URI, fromUri);
        broadcastIntent.putExtra(KEY_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastCancelled(String fromUri, Intent sourceIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null && sourceIntent.getExtras() != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        broadcastIntent.putExtra(KEY_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Progress listener bound to one download and its request intent. Its cancelled flag is
     * written from the main thread and read on the worker thread.
     */
    final class DownloadProgress implements HttpDownloader.ProgressListener {
        private long totalBytes;
        private String fromUri;
        private Intent sourceIntent;
        volatile boolean cancelled;
        DownloadProgress(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }

        @Override
        public final void setTotalBytes(long bytes) {
            totalBytes = bytes;
        }

        /**
         * Uses the larger of 5% of the total and 2 MiB. A 100,000,000-byte file gives 5,000,000,
         * while a 10,000,000-byte file or an unknown total of 0 gives 2,097,152.
         */
        @Override
        public final int bufferSize() {
            //adjust the buffer size dynamically.
            return Math.max((int)(0.05d * totalBytes), 2 * 1024 * 1024);
        }

        /**
         * Broadcasts progress only while not cancelled. The return value is true once cancellation
         * has been requested.
         */
        @Override
        public final boolean onProgress(long downloadedBytes) {
            if (!cancelled) {
                broadcastProgress(fromUri, downloadedBytes, totalBytes, sourceIntent);
            }
            return cancelled;
        }
    }
}
