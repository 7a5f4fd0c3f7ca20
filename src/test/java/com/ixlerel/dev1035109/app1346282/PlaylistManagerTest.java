/*
 * Starts the two playlist managers by intent through AppHost.Host and checks the broadcasts they
 * send back and the playlist they leave as current. Action names are built from the PM1 and PM2
 * prefixes and extra keys from EXTRA, so these strings must match the ones the managers use. setUp
 * registers the listener before any job starts, and received keeps broadcasts in arrival order,
 * which the tests read by index. Each manager's current playlist is set and read through its
 * static methods, before a job and after it.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The playlist managers' jobs, started by intent as the radio screens start them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for the first radio screen's manager; each name appends "action." or "broadcast." and
     * then the name itself.
     */
    private static final String PM1 = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.";
    private static final String PM2 = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.";
    /**
     * Prefix shared by both managers' extra keys.
     */
    private static final String EXTRA = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.";
    /**
     * File that the second manager's SAVE and LOAD jobs write and read, found in the app's files
     * directory through getFileStreamPath.
     */
    private static final String FILE = "Shoutcastradio_1621149511_8885d9dacf_playlist.json";

    private AppHost.Host host;
    /**
     * Filled by host.listen with each matching broadcast in arrival order.
     */
    private List<Intent> received;

    @Before
    public void setUp() throws Exception {
        host = new AppHost.Host();
        received = host.listen(PM1 + "broadcast.PLAYLIST_EXPANDED", PM1 + "broadcast.PLAYLIST_SAVED", PM1 + "broadcast.ERROR",
                PM2 + "broadcast.PLAYLIST_LOADED", PM2 + "broadcast.PLAYLIST_NOT_LOADED", PM2 + "broadcast.PLAYLIST_SAVED");
    }

    private Intent expandIntent() {
        // The placeholder holds only a playlist id and is built with the app. It is made the first
        // manager's current playlist before the intent is returned.
        Playlist.PlaylistBuilder placeholder = new Playlist.PlaylistBuilder(host.app);
        placeholder.playlistId = "Shoutcastradio_1621146989_8d577bcd20/radio_playlist_1";
        Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.setCurrentPlaylist(placeholder.build());
        // The four array resource ids tell the job what to expand. With SAVE_AFTER_EXPANDING set
        // to true, the job also writes FILENAME, which is why a PLAYLIST_SAVED broadcast follows
        // PLAYLIST_EXPANDED.
        return new Intent(PM1 + "action.EXPAND", null, host.app, Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_types)
                .putExtra(EXTRA + "FILENAME", "Shoutcastradio_1621146989_8d577bcd20_playlist.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private void save(Playlist playlist) throws Exception {
        // SAVE writes the current playlist, so the playlist is set on the second manager before
        // the job starts.
        Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.setCurrentPlaylist(playlist);
        host.start(new Intent(PM2 + "action.SAVE", null, host.app, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE));
    }

    /**
     * maxAge is in milliseconds; a file whose savedTime is older than that is refused.
     */
    private void load(long maxAge) throws Exception {
        host.start(new Intent(PM2 + "action.LOAD", null, host.app, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    private static Playlist stations() {
        // Two tracks, a stream on the loopback address and a bundled asset, with an owner class
        // and ALL_TRACKS repeat set, so a load can be checked for more than the tracks. The four
        // arrays are parallel, and index i of each forms track i.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2", "Radio Two");
        builder.ownerClassName = Shoutcastradio_1621149511_8885d9dacf.class.getName();
        builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        return builder.addTracks(new String[]{"http://127.0.0.1:8000/stream", "a.mp3"}, new String[]{"Jazz", "Song"},
                new String[]{"All day", "Bundled"}, new String[]{"stream", "asset"}).build();
    }

    @Test
    public void expandFetchesThePlaylistFileFromTheStationAndSavesTheResult() throws Exception {
        // The station's stream URL is read first. The expanded playlist's first item must carry
        // that URL, as a STREAM titled "Loopback FM".
        String stream = AppHost.station().getStreamUrl();
        host.start(expandIntent());
        assertEquals(PM1 + "broadcast.PLAYLIST_EXPANDED", received.get(0).getAction());
        Playlist expanded = Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, expanded.size());
        assertEquals(stream, expanded.getItem(0).url);
        assertEquals(AudioItem.SourceType.STREAM, expanded.getItem(0).type);
        assertEquals("Loopback FM", expanded.getItem(0).title);
        // PLAYLIST_SAVED comes second because saving follows expansion in the same job.
        assertEquals(PM1 + "broadcast.PLAYLIST_SAVED", received.get(1).getAction());
        assertTrue(host.app.getFileStreamPath("Shoutcastradio_1621146989_8d577bcd20_playlist.json").exists());
    }

    @Test
    public void thePlayerOfThePlaceholderTakesTheExpandedPlaylist() throws Exception {
        Playlist placeholder = new Playlist.PlaylistBuilder("Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2", "Radio Two").build();
        Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.setCurrentPlaylist(placeholder);
        // The player is given the same placeholder that is current in the manager. The check then
        // shows that expanding also replaces the player's playlist.
        AudioService player = host.service(AudioService.class);
        player.setPlaylist(placeholder);
        host.start(new Intent(PM2 + "action.EXPAND", null, host.app, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_types));
        // No FILENAME or SAVE_AFTER_EXPANDING is passed, so only the expansion is checked: the
        // player ends up with two items.
        assertEquals(2, player.getPlaylist().size());
    }

    @Test
    public void loadAnswersAFreshSavedPlaylist() throws Exception {
        save(stations());
        // 86400000 ms is one day, so a file written just now is well within the limit.
        load(86400000L);
        // Index 0 holds the PLAYLIST_SAVED from save, so the answer to the load is at index 1.
        assertEquals(PM2 + "broadcast.PLAYLIST_LOADED", received.get(1).getAction());
        Playlist loaded = Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.getCurrentPlaylist();
        // The loaded list is compared with a newly built one, so it must match by whatever
        // isSameAs compares, not by identity.
        assertTrue(loaded.isSameAs(stations()));
        assertEquals(2, loaded.size());
        assertEquals("a.mp3", loaded.getItem(1).url);
        assertEquals(AudioItem.SourceType.ASSET, loaded.getItem(1).type);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(Shoutcastradio_1621149511_8885d9dacf.class.getName(), loaded.ownerClassName);
    }

    @Test
    public void loadRefusesAStalePlaylist() throws Exception {
        save(stations());
        File file = host.app.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The saved file is JSON with a savedTime in epoch milliseconds. Moving it back two days
        // makes it older than the one-day maxAge.
        json.put("savedTime", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        load(86400000L);
        assertEquals(PM2 + "broadcast.PLAYLIST_NOT_LOADED", received.get(1).getAction());
        // The reason arrives in the STATUS extra: STALE here, NOT_FOUND when the file is missing.
        assertEquals("STALE", received.get(1).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void loadReportsAMissingFile() throws Exception {
        // Nothing was saved in this test, so the file is absent and the refusal is the first
        // broadcast.
        load(0L);
        assertEquals(PM2 + "broadcast.PLAYLIST_NOT_LOADED", received.get(0).getAction());
        assertEquals("NOT_FOUND", received.get(0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsTheExpansion() throws Exception {
        // CANCEL is sent before EXPAND, and the expansion's first broadcast is expected to be an
        // ERROR with CANCELLED_EXPANDING. The cancel therefore still applies when the later job
        // runs.
        host.start(new Intent(PM1 + "action.CANCEL", null, host.app, Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class));
        host.start(expandIntent());
        assertEquals(PM1 + "broadcast.ERROR", received.get(0).getAction());
        assertEquals("CANCELLED_EXPANDING", received.get(0).getStringExtra(EXTRA + "STATUS"));
    }
}
