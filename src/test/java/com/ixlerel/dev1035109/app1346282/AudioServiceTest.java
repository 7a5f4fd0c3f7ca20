/*
 * Drives AudioService and SoundboardService with the same start intents the screens send. Each
 * test uses a fresh Host and a media player that treats every source as one minute long. A test
 * sets a three-station playlist, then sends play, pause, stop, next or previous with an optional
 * track index; Host settles each intent. The checks cover the service's state, the state
 * broadcasts collected through listen, the foreground notification and the audio focus.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioService and SoundboardService play audio, driven by intent as the screens drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The prefix of the app's action and extra names, which are built as package name plus a
     * suffix.
     */
    private static final String P = "com.ixlerel.dev1035109.app1346282.";

    private AppHost.Host host;
    private AudioService service;
    private List<Intent> received;

    @Before
    public void setUp() throws Exception {
        // Every source reports a 60000 ms duration with no preparation delay, so preparing
        // completes as soon as the loopers idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host = new AppHost.Host();
        service = host.service(AudioService.class);
        // Registered after Host is built, so the listener uses the freshly reset broadcast manager
        // that the service also sends through.
        received = host.listen(P + "broadcast.STATE_CHANGED", P + "broadcast.NOW_PLAYING_TEXT_CHANGED", P + "broadcast.ERROR");
    }

    private static Playlist stations(Playlist.RepeatMode repeat) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2", "Radio Two");
        builder.repeatMode = repeat;
        // addTracks takes parallel arrays, one entry per track: URL, title, description and source
        // type, so index 1 is URL b titled B.
        return builder.addTracks(new String[]{"http://127.0.0.1:8000/a", "http://127.0.0.1:8000/b", "http://127.0.0.1:8000/c"},
                new String[]{"A", "B", "C"}, new String[]{"", "", ""}, new String[]{"stream", "stream", "stream"}).build();
    }

    private void send(String action, int index) throws Exception {
        Intent intent = new Intent(action, null, host.app, service.getClass());
        // A negative index sends no TRACK_INDEX extra; pause and stop then act on the current
        // track, and play resumes it.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        // host.start delivers the intent and settles, so the service has changed state by the time
        // send returns.
        host.start(intent);
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            // Only state broadcasts are kept; now-playing text and error intents arrive in the
            // same list.
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void playsATrackAndTellsTheScreens() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 1);
        // Exactly these two states show that a play goes through preparing to playing with nothing
        // in between.
        assertEquals(List.of("Preparing", "Playing"), states());
        assertEquals("B", service.getTrackTitle());
        assertTrue(service.isPlaying());
        // The last broadcast is the now-playing text, which arrives after the Playing state and
        // holds the track title.
        assertEquals("B", received.get(received.size() - 1).getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        // The state is also kept on the playlist object the service plays.
        assertEquals(AudioService.PlayerState.Playing, service.getPlaylist().playerState);
    }

    @Test
    public void pausesResumesAndStops() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        // The play without an index resumes from Paused without preparing again, as the fourth
        // state, a bare Playing, shows.
        send(service.getPlayAction(), -1);
        assertTrue(service.isPlaying());
        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // A stopped service reports position -1.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
    }

    @Test
    public void nextAndPreviousAtTheEnds() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 2);
        // With repeat OFF, next on the last track (index 2) stops playback instead of wrapping.
        send(service.getNextAction(), -1);
        assertTrue(service.isStopped());

        service.setPlaylist(stations(Playlist.RepeatMode.ALL_TRACKS));
        // With ALL_TRACKS, the ends wrap both ways: next from C goes to A, and previous from A
        // comes back to C.
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        assertEquals("A", service.getTrackTitle());
        send(service.getPreviousAction(), -1);
        assertEquals("C", service.getTrackTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void playsInTheForegroundWithTheTrackInTheNotification() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // android.title is the notification's title extra, and it carries the playing track's
        // title.
        assertEquals("A", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        send(service.getStopAction(), -1);
        // Stopping also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void holdsTheAudioFocusWhilePlayingAndPausesWhenItIsLost() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 0);
        assertEquals(AudioService.AudioFocusState.GRANTED, service.audioFocusState);
        // The shadow AudioManager records the last focus request, which shows that one was made.
        assertNotNull(shadowOf((AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        // The listener is called directly, as the system would on a lasting loss of focus; no
        // intent is involved.
        service.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isPaused());
        send(service.getStopAction(), -1);
        // Stopping gives up focus and resets the state to NONE.
        assertEquals(AudioService.AudioFocusState.NONE, service.audioFocusState);
    }

    @Test
    public void aPlayerErrorIsBroadcast() throws Exception {
        // Registers a failure for source b only; the shadow player raises it when that data source
        // is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8000/b"), new IOException("Connection refused"));
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 1);
        // The error broadcast comes last and carries the exception's message, and the service ends
        // up Stopped.
        Intent error = received.get(received.size() - 1);
        assertEquals(P + "broadcast.ERROR", error.getAction());
        assertEquals("Connection refused", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isStopped());
    }

    @Test
    public void takesTheNewerCopyOfThePlaylistItPlays() throws Exception {
        service.setPlaylist(stations(Playlist.RepeatMode.OFF));
        send(service.getPlayAction(), 1);
        // Same id and title, but a new track is inserted at the front, so B moves from index 1 to
        // index 2.
        Playlist newer = new Playlist.PlaylistBuilder("Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2", "Radio Two")
                .addTracks(new String[]{"http://127.0.0.1:8000/new", "http://127.0.0.1:8000/a", "http://127.0.0.1:8000/b"},
                        new String[]{"New", "A", "B"}, new String[]{"", "", ""}, new String[]{"stream", "stream", "stream"}).build();
        AudioService.onPlaylistLoaded(newer);
        // Idling the main looper runs whatever the static hook left queued there before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(newer, service.getPlaylist());
        // The current index follows B to its new position, 2, instead of staying at 1, and
        // playback carries on.
        assertEquals(2, newer.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void soundboardRestartsAPlayingSoundFromTheStartAndStops() throws Exception {
        SoundboardService soundboard = host.service(SoundboardService.class);
        soundboard.setPlaylist(new Playlist.PlaylistBuilder("board", "Board").addTracks(new String[]{"http://127.0.0.1:8000/ding.wav"},
                new String[]{"Ding"}, new String[]{""}, new String[]{"file"}).build());
        Intent play = new Intent(soundboard.getPlayAction(), null, host.app, SoundboardService.class).putExtra(P + "extra.TRACK_INDEX", 0);
        host.start(play);
        // The player is kept so the test can show that a repeated play reuses it instead of
        // creating another.
        MediaPlayer player = soundboard.player;
        // Five seconds of main-looper time move the shadow player's position to 4000 ms or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.getCurrentPosition() >= 4000);
        // Playing the same index while it plays restarts the sound: the same player, with its
        // position back under one second.
        host.start(play);
        assertSame(player, soundboard.player);
        assertTrue(player.getCurrentPosition() < 1000);
        assertTrue(soundboard.isPlaying());
        host.start(new Intent(soundboard.getStopAction(), null, host.app, SoundboardService.class));
        assertTrue(shadowOf(soundboard).isForegroundStopped());
    }

    @Test
    public void soundboardPausesWhenTheOutputBecomesNoisy() throws Exception {
        SoundboardService soundboard = host.service(SoundboardService.class);
        soundboard.setPlaylist(stations(Playlist.RepeatMode.OFF));
        host.start(new Intent(soundboard.getPlayAction(), null, host.app, SoundboardService.class).putExtra(P + "extra.TRACK_INDEX", 0));
        // Sent as a global broadcast, the way the system sends it; idling the main looper delivers
        // it.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(soundboard.isPaused());
    }
}
