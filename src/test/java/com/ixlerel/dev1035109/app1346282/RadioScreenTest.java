/*
 * Drives the two radio activities under Robolectric as a user would, against a local
 * SHOUTcast-style station that setUp starts and keeps in a field. Every test opens a screen
 * through open, which builds and resumes the activity, settles the host and then lays out the
 * window so the RecyclerView has real rows. Each later action (tap, menu pick, dialog) is likewise
 * followed by host.settle() before anything is asserted. Rows are read back as
 * "state|title|description" strings, and the service and playlist under test are fetched from the
 * host, which one test replaces to begin again as a new process.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.dev1035109.app1346282.shoutcast.ShoutcastServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two radio screens, used as a person uses them, with the SHOUTcast stand-in as the station.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest {
    /**
     * Made anew before each test and replaced once inside
     * theIndicatorsCycleRepeatAndToggleShuffleWhoseChoiceIsKept, so the helpers always read this
     * field at call time rather than keeping their own copy.
     */
    private AppHost.Host host;
    /**
     * Its stream url is what saved playlists and cache entries point at, and its open connections
     * and song of the moment are what the track-info dialog must echo.
     */
    private ShoutcastServer station;

    @Before
    public void setUp() throws Exception {
        // Every data source handed to the shadow media player reports a 600000 ms duration and a 0
        // ms preparation delay, so preparing any url, the station's included, completes at once
        // with that duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        station = AppHost.station();
        host = new AppHost.Host();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Settling comes before layout, so rows that background work adds after onCreate are
        // already in the adapter when the list is laid out.
        host.settle();
        layout(controller.get());
        return controller;
    }

    private static void layout(Activity activity) {
        // The test window is never laid out by itself, and RecyclerView only creates row views
        // during layout; measuring the decor view exactly at 1080x1920 and laying it out lets rows
        // and tap find the visible rows through getChildAt.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        // Only the row views attached at the last layout are read, so a list longer than fits in
        // 1920 px would give fewer strings here than its adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.row_state)).getText() + "|" + ((TextView) row.findViewById(R.id.row_title)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.row_description)).getText());
        }
        return rows;
    }

    private static String shownTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
    }

    private void tap(Activity activity, int row) throws Exception {
        list(activity).getChildAt(row).performClick();
        host.settle();
        // Laid out again because playing a row changes the row texts, and rows must see them
        // rebound.
        layout(activity);
    }

    /**
     * Long-presses a row and picks the menu entry of the given group.
     */
    private void rowMenu(Activity activity, int row, int group) throws Exception {
        // A fresh ContextMenuBuilder filled by the row's own createContextMenu gives the same
        // entries a long press would, without a touch event.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        list(activity).getChildAt(row).createContextMenu(menu);
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by group id, not item id; if several share the group, the last
            // one wins.
            if (menu.getItem(i).getGroupId() == group) {
                chosen = menu.getItem(i);
            }
        }
        // The choice goes straight to onContextItemSelected, as Android does after the user picks
        // an entry.
        activity.onContextItemSelected(chosen);
        host.settle();
    }

    private String shareText(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // getNextStartedActivity takes the intent the share option started and removes it from the
        // queue, so a second call in the same test would see the next one.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void firstScreenExpandsItsPlaylistFileAndListsTheStations() throws Exception {
        Activity screen = open(Shoutcastradio_1621146989_8d577bcd20.class).get();
        // No saved playlist exists yet, so the screen expands its playlist file: both stations
        // come back with empty states, and the expanded list is written to the json file.
        assertEquals(List.of("|Loopback FM|Given as a playlist file", "|Loopback FM Direct|The same station, straight to the stream"), rows(screen));
        assertTrue(screen.getFileStreamPath("Shoutcastradio_1621146989_8d577bcd20_playlist.json").exists());
    }

    @Test
    public void firstScreenLoadsAFreshSavedPlaylistWithoutExpanding() throws Exception {
        // A one-station playlist is saved under that same file name before the screen opens, so
        // its single row shows instead of the two expanded ones.
        Playlist saved = new Playlist.PlaylistBuilder("Shoutcastradio_1621146989_8d577bcd20/radio_playlist_1", "Radio One")
                .addTracks(new String[]{station.getStreamUrl()}, new String[]{"Saved station"}, new String[]{"From the file"},
                        new String[]{"stream"}).build();
        new Playlist.PlaylistLoader(saved).save(host.app, "Shoutcastradio_1621146989_8d577bcd20_playlist.json");
        Activity screen = open(Shoutcastradio_1621146989_8d577bcd20.class).get();
        assertEquals(List.of("|Saved station|From the file"), rows(screen));
    }

    @Test
    public void secondScreenListsItsStreamsAtOnce() throws Exception {
        Activity screen = open(Shoutcastradio_1621149511_8885d9dacf.class).get();
        // This screen has no playlist file to expand: its two rows appear straight away, the
        // second being the talk station.
        assertEquals(2, rows(screen).size());
        assertTrue(rows(screen).get(1).endsWith("|Loopback Talk|News and talk"));
    }

    @Test
    public void tappingARowPlaysItAndShowsItsTitle() throws Exception {
        // The same scenario runs on both screen classes in turn, with one host and its service
        // serving both passes.
        for (Class<? extends Activity> type : List.of(Shoutcastradio_1621146989_8d577bcd20.class, Shoutcastradio_1621149511_8885d9dacf.class)) {
            Activity screen = open(type).get();
            tap(screen, 1);
            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(service.getTrackTitle(), shownTitle(screen));
            // The shown title must match both the service's title and the title column of the
            // tapped row, e.g. "Loopback Talk" on the second screen.
            assertEquals(rows(screen).get(1).split("\\|")[1], shownTitle(screen));
            assertTrue(rows(screen).get(1).startsWith("\u25B6|"));
            screen.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            // Right after pause the current-time view is hidden, and after 500 ms of main-looper
            // time it is shown again, so the paused time blinks on that period.
            View time = screen.findViewById(R.id.time_current);
            assertEquals(View.INVISIBLE, time.getVisibility());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(View.VISIBLE, time.getVisibility());
            // Row 1 was tapped, so prev is expected to step to index 0 and keep playing.
            screen.findViewById(R.id.prev).performClick();
            host.settle();
            assertEquals(0, service.getPlaylist().getCurrentIndex());
            assertTrue(service.isPlaying());
        }
    }

    @Test
    public void trackInfoShowsTheStationFiguresFromItsPage() throws Exception {
        for (Class<? extends Activity> type : List.of(Shoutcastradio_1621146989_8d577bcd20.class, Shoutcastradio_1621149511_8885d9dacf.class)) {
            Activity screen = open(type).get();
            // Holding a stream connection open and reading its first bytes makes the station count
            // this listener before the dialog asks, so currentListeners is at least 1 and can be
            // compared with the dialog's figure.
            try (InputStream listener = new URL(station.getStreamUrl()).openStream()) {
                listener.read(new byte[64]);
                int listeners = station.currentListeners();
                assertTrue(listeners >= 1);
                rowMenu(screen, 0, 6);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertNotNull(dialog);
                String figures = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
                assertTrue(figures, figures.contains(screen.getString(R.string.metadata_status_online)));
                assertTrue(figures, figures.contains("Listeners: " + listeners + " (1 unique)"));
                // 128 is the station's bitrate: 8000 samples a second × 16 bits / 1000.
                assertTrue(figures.contains(screen.getString(R.string.metadata_bitrate, 128)));
                String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
                assertTrue(title, title.endsWith(station.currentSong()));
            }
        }
    }

    @Test
    public void trackInfoOfAFileShowsItsTags() throws Exception {
        Shoutcastradio_1621146989_8d577bcd20 screen = open(Shoutcastradio_1621146989_8d577bcd20.class).get();
        String url = "http://127.0.0.1:8000/song.mp3";
        // The tags are registered under the DataSource for this exact url with no headers; the
        // shadow retriever returns them only when it is given that same source.
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(url, new java.util.HashMap<>());
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "Trio");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // Setting pendingItem and calling showDialog(3) opens the track-info flow for an item no
        // row holds; its FILE type makes the dialog show the registered tags, while the
        // description comes from the item itself.
        screen.pendingItem = new AudioItem(url, "Song", "A file", AudioItem.SourceType.FILE);
        screen.showDialog(3);
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tagged", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Trio", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Live", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals("A file", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        for (Class<? extends Activity> type : List.of(Shoutcastradio_1621146989_8d577bcd20.class, Shoutcastradio_1621149511_8885d9dacf.class)) {
            Activity screen = open(type).get();
            tap(screen, 0);
            ContextMenuBuilder menu = new ContextMenuBuilder(screen);
            list(screen).getChildAt(0).createContextMenu(menu);
            List<Integer> groups = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                groups.add(menu.getItem(i).getGroupId());
            }
            // On the playing row the context menu has exactly two entries, group 6 (the one the
            // track-info test picks) then group 4, in that order.
            assertEquals(List.of(6, 4), groups);
            String title = host.service(AudioService.class).getTrackTitle();
            // The share text is "Listening to ", the service's title, a space and the current
            // item's url.
            assertEquals("Listening to " + title + " " + host.service(AudioService.class).getCurrentItem().url, shareText(screen));
        }
    }

    @Test
    public void theMenuSetsShuffleAndRepeatAndKeepsThem() throws Exception {
        for (Class<? extends Activity> type : List.of(Shoutcastradio_1621146989_8d577bcd20.class, Shoutcastradio_1621149511_8885d9dacf.class)) {
            Activity screen = open(type).get();
            tap(screen, 0);
            Playlist playing = host.service(AudioService.class).getPlaylist();
            // The options act on the very playlist object fetched from the service, and the
            // choices are kept in the preferences file named after AudioActivity, as the enum
            // names, on both screens.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
            assertEquals(Playlist.PlaybackOrder.SHUFFLE, playing.playbackOrder);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, playing.repeatMode);
            android.content.SharedPreferences kept = screen.getSharedPreferences("com.ixlerel.dev1035109.app1346282.AudioActivity", 0);
            assertEquals("SHUFFLE", kept.getString("PLAYLIST_MODE", null));
            assertEquals("ALL_TRACKS", kept.getString("REPEAT_MODE", null));
            // Stop from the options menu leaves the service stopped once the host settles.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
            host.settle();
            assertTrue(host.service(AudioService.class).isStopped());
        }
    }

    @Test
    public void theIndicatorsCycleRepeatAndToggleShuffleWhoseChoiceIsKept() throws Exception {
        ActivityController<Shoutcastradio_1621149511_8885d9dacf> controller = open(Shoutcastradio_1621149511_8885d9dacf.class);
        tap(controller.get(), 0);
        Playlist playing = host.service(AudioService.class).getPlaylist();
        List<Playlist.RepeatMode> modes = new ArrayList<>();
        // Three clicks on the repeat indicator give ONE_TRACK, ALL_TRACKS and OFF, so one full
        // cycle ends back at OFF.
        for (int i = 0; i < 3; i++) {
            controller.get().findViewById(R.id.indicator_repeat).performClick();
            modes.add(playing.repeatMode);
        }
        assertEquals(List.of(Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF), modes);
        // Two shuffle clicks return to SEQUENTIAL; the third leaves SHUFFLE, the choice then
        // expected after the restart.
        controller.get().findViewById(R.id.indicator_shuffle).performClick();
        controller.get().findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.PlaybackOrder.SEQUENTIAL, playing.playbackOrder);
        controller.get().findViewById(R.id.indicator_shuffle).performClick();
        // The activity is taken down fully before the host is replaced, so after reopening the
        // shuffle choice can only come from what was kept.
        controller.pause().stop().destroy();
        // Opened again in a new process, with a new player.
        host = new AppHost.Host();
        tap(open(Shoutcastradio_1621149511_8885d9dacf.class).get(), 0);
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, host.service(AudioService.class).getPlaylist().playbackOrder);
    }

    @Test
    public void refreshExpandsTheFirstScreensPlaylistAgain() throws Exception {
        Shoutcastradio_1621146989_8d577bcd20 screen = open(Shoutcastradio_1621146989_8d577bcd20.class).get();
        java.io.File saved = screen.getFileStreamPath("Shoutcastradio_1621146989_8d577bcd20_playlist.json");
        // The saved file is deleted first, so its return proves that refresh expanded the playlist
        // and saved it again.
        assertTrue(saved.delete());
        // The options menu is created before refresh is picked, as it would be before a user sees
        // it.
        screen.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(screen));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        host.settle();
        assertTrue(saved.exists());
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void shoutcastPagesAreReadWithOrWithoutASongAndGarbageGivesNothing() {
        // Fields run current, status, peak, max, unique, bitrate, then song; the title is
        // everything after the sixth comma, so its own comma stays ("Artist - Song, Live").
        ShoutcastInfo info = ShoutcastInfo.parse("<html><body>3,1,5,32,2,128,Artist - Song, Live</body></html>");
        assertEquals(3, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(5, info.peakListeners);
        assertEquals(32, info.maxListeners);
        assertEquals(2, info.uniqueListeners);
        assertEquals(128, info.bitrate);
        assertEquals("Artist - Song, Live", info.getSongTitle());
        // Six fields are enough; the title is then "".
        ShoutcastInfo noSong = ShoutcastInfo.parse("<html><body>0,0,0,32,0,64</body></html>");
        assertEquals(64, noSong.bitrate);
        assertEquals("", noSong.getSongTitle());
        // Fewer than six fields, or fields that are not numbers, give the shared empty instance
        // itself, hence the identity checks with ==.
        assertTrue(ShoutcastInfo.parse("<html><body>3,1,5</body></html>") == ShoutcastInfo.empty());
        assertTrue(ShoutcastInfo.parse("<html><body>Not found</body></html>") == ShoutcastInfo.empty());
        assertTrue(ShoutcastInfo.parse("a,b,c,d,e,f,g") == ShoutcastInfo.empty());
    }

    @Test
    public void aStationWhosePageFailedIsNotAskedAgainAndTheProgressDialogCloses() throws Exception {
        Shoutcastradio_1621146989_8d577bcd20 screen = open(Shoutcastradio_1621146989_8d577bcd20.class).get();
        int closedPort;
        // The port is bound and then released, so nothing listens there and connecting to it
        // fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AudioItem dead = new AudioItem("http://127.0.0.1:" + closedPort + "/stream", "Dead", "", AudioItem.SourceType.STREAM);
        screen.pendingItem = dead;
        // The first attempt cannot read the page: the url is remembered in lastBadHtml, the info
        // dialog still opens, and the status message tells of the failed connection.
        screen.showDialog(3);
        host.settle();
        assertEquals(dead.url, screen.lastBadHtml);
        assertTrue(screen.showingTrackInfo);
        assertTrue(screen.metadataStatusMessage.contains("Connect"));
        // Dialog 2 is removed and the flag cleared, so the second request starts as if from a
        // closed dialog.
        screen.removeDialog(2);
        screen.showingTrackInfo = false;
        screen.pendingItem = dead;
        screen.showDialog(3);
        // For the remembered url no page task is started at all, yet once settled the info is
        // shown again.
        assertEquals(null, screen.pendingTask);
        host.settle();
        assertTrue(screen.showingTrackInfo);
    }

    @Test
    public void aScreenFoldsItsOwnCacheFileIntoTheSharedOne() throws Exception {
        // An old per-screen cache file marking the station's stream READY is written before the
        // screen opens.
        AudioCacheMap old = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        old.setStatus(station.getStreamUrl(), CacheItem.CacheStatus.READY);
        AudioCacheSaver.write(host.app, "Shoutcastradio_1621149511_8885d9dacf_cache.dat", old);
        open(Shoutcastradio_1621149511_8885d9dacf.class);
        // Opening the screen folds that entry into the shared cache service and deletes the old
        // file.
        assertTrue(host.service(AudioCacheService.class).hasItem(station.getStreamUrl()));
        assertTrue(!host.app.getFileStreamPath("Shoutcastradio_1621149511_8885d9dacf_cache.dat").exists());
    }

    @Test
    public void thePlayingTitleSurvivesRecreation() throws Exception {
        ActivityController<Shoutcastradio_1621149511_8885d9dacf> controller = open(Shoutcastradio_1621149511_8885d9dacf.class);
        tap(controller.get(), 1);
        // The recreated activity must show the title of row 1, "Loopback Talk", without another
        // tap.
        controller.recreate();
        host.settle();
        assertEquals("Loopback Talk", shownTitle(controller.get()));
    }
}
