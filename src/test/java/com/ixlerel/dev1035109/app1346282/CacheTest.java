/*
 * Tests FileDownloader, AudioCacheService with its saver and loader, and SetRingtoneService
 * against an in-process HTTP server on a loopback port the system picks. The server answers .mp3
 * paths with a fixed body, /slow with a body trickled over about ten seconds, /page with HTML and
 * every other path with 404, and it counts each request in hits. Services are started by intent
 * through Host, and actions() reduces the local broadcasts they send to the part after the last
 * dot.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads, the audio cache and ringtones, started by intent as the screens and the cache
 * service start them, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String P = "com.ixlerel.dev1035109.app1346282.";
    /**
     * 200 × 1024 = 204800 bytes, filled with 7 in setUp, so a downloaded or copied file can be
     * compared byte for byte.
     */
    private static final byte[] SONG = new byte[200 * 1024];

    private AppHost.Host host;
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Arrays.fill(SONG, (byte) 7);
        // Port 0 lets the system pick a free port, which url() reads back, so these tests never
        // clash with port 8000 used by the station server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".mp3")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                // The known length is sent as Content-Length 204800, which gives the client a
                // total to report.
                exchange.sendResponseHeaders(200, SONG.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(SONG);
                }
            } else if (path.equals("/slow")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                // Length 0 selects chunked encoding, so the client gets no total. 100 chunks of
                // 4096 bytes, 100 ms apart, take about ten seconds, which is long enough to cancel
                // partway through.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int i = 0; i < 100; i++) {
                        out.write(new byte[4096]);
                        out.flush();
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            } else if (path.equals("/page")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                // HTML is the type every download intent here rejects, so this path exercises that
                // rejection.
                exchange.sendResponseHeaders(200, 5);
                exchange.getResponseBody().write("<p/>\n".getBytes());
            } else {
                // -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        // A thread pool lets /slow keep streaming while other requests are answered.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        host = new AppHost.Host();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, even if a /slow response is still being written.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent download(String path, File to) {
        // An explicit intent to FileDownloader with the source URL and target path; text/html is
        // in the unacceptable list for every download.
        return new Intent(host.app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url(path))
                .putExtra(P + "extra.TO_PATH", to.getPath())
                .putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(List.of("text/html")));
    }

    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            String action = intent.getAction();
            // Keeps only the last segment, so P + FileDownloader.broadcast.DOWNLOADED becomes
            // DOWNLOADED.
            actions.add(action.substring(action.lastIndexOf('.') + 1));
        }
        return actions;
    }

    private List<Intent> listenDownloader() {
        return host.listen(P + "FileDownloader.broadcast.DOWNLOADING", P + "FileDownloader.broadcast.PROGRESS",
                P + "FileDownloader.broadcast.DOWNLOADED", P + "FileDownloader.broadcast.ERROR", P + "FileDownloader.broadcast.CANCELLED");
    }

    @Test
    public void fileDownloaderFetchesAUrlIntoAFile() throws Exception {
        List<Intent> got = listenDownloader();
        File to = new File(host.app.getCacheDir(), "song.mp3");
        host.start(download("/song.mp3", to));
        assertEquals("DOWNLOADING", actions(got).get(0));
        assertEquals("DOWNLOADED", actions(got).get(actions(got).size() - 1));
        // The last progress broadcast reports 204800 bytes out of 204800.
        Intent progress = got.get(actions(got).lastIndexOf("PROGRESS"));
        assertEquals(SONG.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(SONG.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertArrayEquals(SONG, Files.readAllBytes(to.toPath()));

        // With OVERWRITE false and the file already present, no request reaches the server, yet
        // DOWNLOADED is still sent.
        int before = hits.get();
        host.start(download("/song.mp3", to).putExtra(P + "extra.OVERWRITE", false));
        assertEquals(before, hits.get());
        assertEquals("DOWNLOADED", actions(got).get(actions(got).size() - 1));
    }

    @Test
    public void fileDownloaderReportsAnUnacceptableTypeAndHttpErrors() throws Exception {
        List<Intent> got = listenDownloader();
        host.start(download("/page", new File(host.app.getCacheDir(), "page")));
        Intent error = got.get(got.size() - 1);
        assertEquals("ERROR", actions(got).get(got.size() - 1));
        // A content type in the unacceptable list is reported as an error with exactly this
        // message.
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        host.start(download("/missing", new File(host.app.getCacheDir(), "missing")));
        assertEquals("ERROR", actions(got).get(got.size() - 1));
        // An HTTP failure status appears in the error message.
        assertTrue(got.get(got.size() - 1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void fileDownloaderCancelsTheRunningDownload() throws Exception {
        List<Intent> got = listenDownloader();
        File target = new File(host.app.getCacheDir(), "slow");
        // startService plus deliver, without settle, lets the test go on while the download's
        // worker thread runs.
        host.app.startService(download("/slow", target));
        host.deliver();
        // The half-second wait lets a few chunks arrive before the cancel.
        Thread.sleep(500);
        // The cancel names the same URL as the running download.
        host.start(new Intent(P + "FileDownloader.action.CANCEL", null, host.app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", url("/slow")));
        assertTrue(actions(got).contains("CANCELLED"));
        assertFalse(actions(got).contains("DOWNLOADED"));
        // A cancelled download leaves no partial file at the target.
        assertFalse(target.exists());

        // A cancel with no extras stops whatever runs, and no cancel is taken for a download.
        host.app.startService(download("/slow", target));
        host.deliver();
        Thread.sleep(500);
        host.start(new Intent(P + "FileDownloader.action.CANCEL", null, host.app, FileDownloader.class));
        assertEquals("CANCELLED", actions(got).get(got.size() - 1));
        assertFalse(actions(got).contains("DOWNLOADED"));
        assertFalse(actions(got).contains("ERROR"));
        assertFalse(target.exists());
    }

    private Intent cacheIntent(String action, String path) {
        // Cache actions are P + AudioCache.action. + the action name, and each carries the track
        // URL as FROM_URI.
        return new Intent(P + "AudioCache.action." + action, null, host.app, AudioCacheService.class).putExtra(P + "extra.FROM_URI", url(path));
    }

    @Test
    public void downloadPutsATrackIntoTheCacheAndPlaysItWhenAsked() throws Exception {
        List<Intent> got = host.listen(P + "AudioCache.broadcast.DOWNLOADED", P + "AudioCache.broadcast.ALREADY_IN_CACHE",
                P + "AudioCache.broadcast.STATUS_CHANGE");
        // Autoplay is observed through a PendingIntent broadcast to a receiver registered here,
        // which records each firing.
        List<Intent> played = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                played.add(intent);
            }
        }, new IntentFilter("test.PLAY"));
        PendingIntent autoplay = PendingIntent.getBroadcast(host.app, 1, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
        host.start(cacheIntent("DOWNLOAD", "/song.mp3").putExtra(P + "extra.AUTOPLAY", true).putExtra(P + "extra.AUTOPLAY_INTENT", autoplay));
        AudioCacheService cache = host.service(AudioCacheService.class);
        List<String> statuses = new ArrayList<>();
        for (Intent intent : got) {
            if (intent.getAction().endsWith("STATUS_CHANGE")) {
                statuses.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        // A download reports QUEUED, DOWNLOADING and DOWNLOADED in that order, each as a
        // STATUS_CHANGE.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
        assertEquals("DOWNLOADED", actions(got).get(got.size() - 1));
        assertTrue(cache.getItem(url("/song.mp3")).cached);
        assertArrayEquals(SONG, Files.readAllBytes(new File(cache.getItemPath(url("/song.mp3"))).toPath()));
        // Autoplay fires the PendingIntent exactly once, and the service leaves the foreground
        // once the download is done.
        assertEquals(1, played.size());
        assertTrue(shadowOf(cache).isForegroundStopped());

        // A second download of a URL that is already cached is answered with ALREADY_IN_CACHE, and
        // the service is still out of the foreground.
        host.start(cacheIntent("DOWNLOAD", "/song.mp3"));
        assertEquals("ALREADY_IN_CACHE", actions(got).get(got.size() - 1));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void nothingIsDownloadedOffline() throws Exception {
        // No active network means offline: no request reaches the server, no item is kept and no
        // notification is posted.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start(cacheIntent("DOWNLOAD", "/song.mp3"));
        assertEquals(0, hits.get());
        assertFalse(host.service(AudioCacheService.class).hasItem(url("/song.mp3")));
        assertNull(shadowOf(host.service(AudioCacheService.class)).getLastForegroundNotification());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        List<Intent> got = host.listen(P + "AudioCache.broadcast.DELETED");
        host.start(cacheIntent("DOWNLOAD", "/song.mp3"));
        File file = new File(host.service(AudioCacheService.class).getItemPath(url("/song.mp3")));
        assertTrue(file.exists());
        host.start(cacheIntent("DELETE", "/song.mp3"));
        assertFalse(file.exists());
        // Exactly one DELETED broadcast, and the item stays in the map but is marked not cached.
        assertEquals(1, got.size());
        assertFalse(host.service(AudioCacheService.class).getItem(url("/song.mp3")).cached);

        // A delete that ends after the service is destroyed still reports the file as deleted.
        host.start(cacheIntent("DOWNLOAD", "/song.mp3"));
        List<Runnable> deletes = new ArrayList<>();
        // Holds the AsyncTask work in a list so the delete can be run after the service has been
        // destroyed.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(deletes::add);
        host.start(cacheIntent("DELETE", "/song.mp3"));
        host.services.remove(AudioCacheService.class).destroy();
        // The held delete runs now, with the service gone, and must still remove the file and
        // broadcast DELETED.
        deletes.forEach(Runnable::run);
        host.settle();
        assertFalse(file.exists());
        assertEquals(2, got.size());
    }

    @Test
    public void aMapWithEveryStatusIsSavedAndLoadedBack() throws Exception {
        List<Intent> got = host.listen(P + "AudioCacheSaver.broadcast.SAVED", P + "AudioCacheLoader.broadcast.LOADED");
        // One entry per CacheStatus, keyed by its name, with size equal to its ordinal and the
        // flag true for even ordinals. For example, ordinal 3 gives size 3 and flag false, so
        // every field round-trips with a distinct value.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        for (CacheItem.CacheStatus status : CacheItem.CacheStatus.values()) {
            map.setStatusAndSize(status.name(), status.ordinal(), status);
            map.setPath(status.name(), status.name() + ".mp3");
            map.setFlag(status.name(), status.ordinal() % 2 == 0);
        }
        // The saver takes the map from the static registry by file name, so the map is put there
        // first.
        AudioCacheService.putCache("round.dat", map);
        host.start(new Intent(host.app, AudioCacheSaver.class).putExtra(P + "extra.FILENAME", "round.dat"));
        // Cleared before loading so the map read back comes from the file and not from the
        // registry entry put in above.
        AudioCacheService.putCache("round.dat", null);
        host.start(new Intent(host.app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", "round.dat"));
        // Both services report, and in order: saved before loaded.
        assertEquals(List.of("SAVED", "LOADED"), actions(got));
        AudioCacheMap loaded = AudioCacheService.getCache("round.dat");
        for (CacheItem.CacheStatus status : CacheItem.CacheStatus.values()) {
            CacheItem item = loaded.getItem(status.name());
            assertEquals(status, item.status);
            assertEquals(status.ordinal(), item.sizeInKb);
            assertEquals(status.ordinal() % 2 == 0, item.cached);
            // Compared with map.getPath because the stored path may differ from the name that was
            // passed to setPath.
            assertEquals(map.getPath(status.name()), item.filePath);
        }
    }

    @Test
    public void anOldCacheFileIsMergedIntoTheCurrentOneAndDeleted() throws Exception {
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Selects the current cache file and settles, so any load of it finishes before items are
        // added.
        cache.setCurrentFile("audio_cache.dat");
        host.settle();
        cache.setItemStatus("current", CacheItem.CacheStatus.DOWNLOADED);
        AudioCacheMap old = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        old.setStatus("old", CacheItem.CacheStatus.READY);
        // Writes the old file directly with the saver's static helper, which returns true when the
        // write succeeds.
        assertTrue(AudioCacheSaver.write(host.app, "Shoutcastradio_1621146989_8d577bcd20_cache.dat", old));
        // Merging adds the old entries to the current map and removes the old file, as the three
        // checks below show.
        cache.mergeAndDeleteCache("Shoutcastradio_1621146989_8d577bcd20_cache.dat");
        host.settle();
        assertTrue(cache.hasItem("current"));
        assertTrue(cache.hasItem("old"));
        assertFalse(host.app.getFileStreamPath("Shoutcastradio_1621146989_8d577bcd20_cache.dat").exists());
    }

    @Test
    public void setRingtoneCopiesTheFileAndMakesItTheNotificationSound() throws Exception {
        List<Intent> got = host.listen(P + "SetRingtoneService.RINGTONE_SET", P + "SetRingtoneService.ERROR");
        File source = new File(host.app.getCacheDir(), "ding.mp3");
        // The source file holds SONG so that the copy the service writes into the media store can
        // be compared with it.
        Files.write(source.toPath(), SONG);
        AudioItem item = new AudioItem(source.getPath(), "Ding", "", AudioItem.SourceType.FILE);
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        android.content.ContentResolver resolver = host.service(SetRingtoneService.class).getContentResolver();
        // The media store stand-in numbers its rows from 1.
        android.net.Uri stored = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // Everything the service writes to row 1 is captured in copy.
        shadowOf(resolver).registerOutputStream(stored, copy);
        host.start(new Intent(host.app, SetRingtoneService.class).putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
        // The error message is used as the assertion message, so a failure shows why the ringtone
        // was not set.
        assertEquals(got.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"), "RINGTONE_SET", actions(got).get(0));
        android.content.ContentValues values = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        // The inserted row places the file in the notifications directory and flags it as a
        // notification sound.
        assertEquals(android.os.Environment.DIRECTORY_NOTIFICATIONS, values.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsBoolean(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION));
        assertArrayEquals(SONG, copy.toByteArray());
        // The new row becomes the default notification sound.
        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
