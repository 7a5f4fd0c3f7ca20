/*
 * Handles the ACTION_* command intents with one MediaPlayer per track, released and rebuilt
 * whenever the track changes. Every state change goes through setPlayerState, which mirrors it
 * into the playlist and broadcasts it. A play request for a playlist it does not hold sends that
 * request's load intent and waits; onPlaylistLoaded reaches the running instance through a weak
 * reference and hands the list over on the main thread. Audio focus is asked for when a track
 * starts or resumes and given back on stop.
 */
package com.ixlerel.dev1035109.app1346282;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays the tracks of a playlist with MediaPlayer, and tells the screens what it does through
 * local broadcasts. While playing it runs in the foreground with a notification.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * playItem moves to Preparing, onPrepared to Playing, pause and resume switch between Playing
     * and Paused; stop, fail and reset end in Stopped.
     */
    public enum PlayerState { Preparing, Stopped, Playing, Paused }

    /**
     * GRANTED is remembered so focus is requested and abandoned only once per hold.
     */
    public enum AudioFocusState { NONE, GRANTED }

    private static final String P = "com.ixlerel.dev1035109.app1346282.";
    public static final String ACTION_START = P + "audio.action.START";
    public static final String ACTION_PLAY = P + "audio.action.PLAY";
    public static final String ACTION_PAUSE = P + "audio.action.PAUSE";
    public static final String ACTION_STOP = P + "audio.action.STOP";
    public static final String ACTION_NEXT = P + "audio.action.NEXT";
    public static final String ACTION_PREVIOUS = P + "audio.action.PREVIOUS";
    public static final String ACTION_SKIP = P + "audio.action.SKIP";
    public static final String ACTION_REWIND = P + "audio.action.REWIND";
    public static final String BROADCAST_STATE_CHANGED = P + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = P + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = P + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = P + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = P + "broadcast.ERROR";
    /**
     * Extras of the command intents and the broadcasts; STATE carries a PlayerState name and
     * SEEK_POSITION milliseconds.
     */
    static final String EXTRA_TRACK_INDEX = P + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = P + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = P + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = P + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_TITLE = P + "extra.TITLE";
    static final String EXTRA_URL = P + "extra.URL";
    static final String EXTRA_STATE = P + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = P + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = P + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = P + "extra.ERROR_MESSAGE";
    private static final String CHANNEL_ID = "audio_playback";
    /**
     * The foreground and the plain notification share this id, so each update replaces the one
     * shown.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * The running service, for the playlist managers' static hooks.
     */
    private static WeakReference<AudioService> running = new WeakReference<>(null);

    /**
     * Taken from PLAYER_TYPE on each play request, keeping its old value when the extra is absent,
     * and sent with every state broadcast.
     */
    public int playerType;
    PlayerState playerState = PlayerState.Stopped;
    AudioFocusState audioFocusState = AudioFocusState.NONE;
    AudioFocusHelper focusListener;
    PlaybackFeatures playbackFeatures;
    MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Off by default, so a finished track stops playback unless a caller turns it on.
     */
    private boolean autoAdvance;
    private String notificationText = "";
    /**
     * A play request that waits for its playlist to be loaded: the playlist id and track index.
     */
    private String waitingPlaylistId;
    /**
     * -1 when the waiting request named no track.
     */
    private int waitingIndex = -1;
    private LocalBroadcastManager broadcastManager;
    /**
     * Bound to the main looper, so progress ticks and handed-over playlists run on the main thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker ends itself once the state leaves Playing; each start or resume posts it
            // again, and releasePlayer removes it.
            if (isPlaying() && currentItem != null) {
                onTrackProgress(currentItem.url, getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Pauses the player when another app takes the audio focus.
     */
    class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        @TargetApi(26)
        boolean requestFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean requestFocus(int streamType) {
            // Before API 26 this listener is registered with the request and has to be passed
            // again to abandon it.
            return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @TargetApi(26)
        boolean abandonFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus() {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Both losses pause; only a permanent loss clears GRANTED, so the next start asks
            // again, while a transient one keeps it and resume skips the request. Other changes,
            // gains included, do nothing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    audioFocusState = AudioFocusState.NONE;
                }
                pause(false);
            }
        }
    }

    // Sound type and playback mode of the radio player; the soundboard has its own.
    int getSoundType() {
        return 0;
    }

    int getPlaybackMode() {
        return 1;
    }

    /**
     * The command actions onStartCommand answers, one getter each.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    // Playback events: the radio player keeps its notification in step.
    protected void onPlayStart() {
        updateNotification();
    }

    protected void onPlayStop() {
    }

    protected void onPlayPause() {
        updateNotification();
    }

    /**
     * Sent before onCompletion decides between the next track and stopping.
     */
    protected void onPlayComplete() {
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
    }

    protected void onTrackProgress(String sourceId, long millis) {
        // The position is sent in milliseconds, narrowed to an int.
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, (int) millis));
    }

    protected void onSourceChanged(String sourceId) {
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        focusListener = new AudioFocusHelper();
        playbackFeatures = new PlaybackFeatures(this);
        // Published last, once the broadcast manager and focus helper exist, so the static hooks
        // only reach a ready service.
        running = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        abandonAudioFocus();
        // Cleared only while it still names this instance, so a newer service is not forgotten.
        if (running.get() == this) {
            running = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own LocalBinder built around this service.
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // NEXT and SKIP behave alike; PREVIOUS plays only when the playlist agrees to move
            // back. Unknown actions and a null intent change nothing.
            if (ACTION_PLAY.equals(action)) {
                play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action) || ACTION_SKIP.equals(action)) {
                skip();
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.previous()) {
                    playTrack(playlist.getCurrentIndex());
                }
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            }
        }
        // With START_NOT_STICKY the system does not restart the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Plays TRACK_INDEX of the playlist (the current track without one). A request for a playlist
     * this service does not hold waits for it: the PLAYLIST_LOAD_INTENT is sent, and the
     * playlist manager's onPlaylistLoaded hook hands the playlist over.
     */
    void play(Intent intent) {
        // -1 means the request names no track.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A request naming another playlist with a load intent waits for it; without a load intent
        // it goes on with the playlist already held.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                waitingPlaylistId = playlistId;
                waitingIndex = index;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // The load intent is gone, so nothing will arrive and the request is dropped.
                    waitingPlaylistId = null;
                }
                return;
            }
        }
        // The track already in the player goes on: a paused one resumes, a playing one is left.
        if (player != null && (index == -1 || playlist != null && AudioItem.isSameItem(playlist.getItem(index), currentItem))) {
            if (playerState == PlayerState.Paused) {
                resume();
            }
            // After resume the state is Playing and the request ends here, as it does for a
            // preparing or playing track; only Stopped falls through to a fresh start.
            if (playerState != PlayerState.Stopped) {
                return;
            }
        }
        // The named track wins; otherwise the current index, with -1 raised to 0 so a fresh list
        // starts at its first track; without a playlist -1 is passed and playTrack does nothing.
        playTrack(index != -1 ? index : playlist != null ? Math.max(playlist.getCurrentIndex(), 0) : -1);
    }

    private void playTrack(int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        // The index is set before playing so the list's marker moves with the track.
        playlist.setCurrentIndex(index);
        playItem(item);
    }

    private void playItem(AudioItem item) {
        // The old player is released first, so at most one exists.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        // The player starts as soon as it is prepared; onPrepared then records the new state.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer prepared) {
                prepared.start();
                AudioService.this.onPrepared(prepared);
            }
        });
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (item.isLocalAsset()) {
                String folder = playlist != null ? playlist.folder : null;
                // Assets sit under the playlist's folder when it has one: folder "sounds" and url
                // "a.mp3" open "sounds/a.mp3".
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.url : item.url;
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource has
                // returned.
                descriptor.close();
            } else {
                player.setDataSource(item.url);
            }
        } catch (IOException | RuntimeException e) {
            // A source that cannot be set ends in a stopped player and an ERROR broadcast carrying
            // the exception message, or the url when there is none.
            fail(e.getMessage() != null ? e.getMessage() : item.url);
            return;
        }
        // Listeners hear Preparing, the new title and the new source before prepareAsync; playback
        // starts in the prepared listener above.
        setPlayerState(PlayerState.Preparing);
        setNotificationText(getTrackTitle());
        onSourceChanged(item.url);
        requestAudioFocus();
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlayerState(PlayerState.Playing);
        setNotificationText(getTrackTitle());
        onPlayStart();
        // Also reached from the prepared listener after start(), so the ticker begins with actual
        // playback.
        handler.post(progressTicker);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlayComplete();
        // Moves on only when autoAdvance is set and the playlist accepts an automatic advance;
        // otherwise playback stops.
        if (autoAdvance && playlist != null && playlist.advance(Playlist.AdvanceReason.AUTOMATIC)) {
            playTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    private void fail(String message) {
        releasePlayer();
        setPlayerState(PlayerState.Stopped);
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
        // The notification is removed, since nothing is playing any more.
        stopForeground(true);
        onPlayStop();
    }

    private void resume() {
        player.start();
        setPlayerState(PlayerState.Playing);
        // Focus may have been lost while paused, so it is asked for again; requestAudioFocus skips
        // the request while GRANTED is still held.
        requestAudioFocus();
        onPlayStart();
        handler.post(progressTicker);
    }

    /**
     * Pauses a playing track; a request that finds the player stopped or preparing does nothing.
     */
    void pause(boolean fromUser) {
        if (playerState == PlayerState.Playing && player != null) {
            player.pause();
            setPlayerState(PlayerState.Paused);
            // onPlayPause posts the paused notification first, then stopForeground(false) leaves
            // the foreground while keeping it on screen.
            onPlayPause();
            stopForeground(false);
        }
    }

    void pauseIfPlaying() {
        pause(false);
    }

    void playIfPaused(Intent intent) {
        // The intent is not read; only a paused player resumes.
        if (playerState == PlayerState.Paused && player != null) {
            resume();
        }
    }

    void stop() {
        releasePlayer();
        // The state broadcast goes out only when the state actually changes here.
        if (playerState != PlayerState.Stopped) {
            setPlayerState(PlayerState.Stopped);
        }
        abandonAudioFocus();
        stopForeground(true);
        onPlayStop();
    }

    /**
     * Moves on to the next track the playlist's order and repeat mode give; with none it stops.
     */
    void skip() {
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            playTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    void rewind() {
        // Only a prepared track can seek; stopped or preparing players are left alone.
        if (player != null && (isPlaying() || isPaused())) {
            player.seekTo(0);
        }
    }

    /**
     * Plays the URL extra on its own, outside any playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null && url.length() > 0) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            playItem(new AudioItem(url, title != null ? title : url, "", AudioItem.SourceType.parse(null, url)));
        }
    }

    /**
     * Drops the current track and its player.
     */
    public void reset() {
        releasePlayer();
        currentItem = null;
        setPlayerState(PlayerState.Stopped);
        setNotificationText("");
        stopForeground(true);
        onPlayStop();
    }

    private void releasePlayer() {
        // The ticker goes before the player, so no tick is left pending for a released player.
        handler.removeCallbacks(progressTicker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    void requestAudioFocus() {
        // When focus is refused the state stays NONE and playback still goes ahead.
        if (audioFocusState != AudioFocusState.GRANTED && focusListener != null) {
            boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? focusListener.requestFocus(getAudioFocusRequest())
                    : focusListener.requestFocus(AudioManager.STREAM_MUSIC);
            if (granted) {
                audioFocusState = AudioFocusState.GRANTED;
            }
        }
    }

    /**
     * Built once and reused, because abandoning focus on API 26 needs the same request object that
     * was granted.
     */
    private AudioFocusRequest focusRequest;

    @TargetApi(26)
    AudioFocusRequest getAudioFocusRequest() {
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }
        return focusRequest;
    }

    void abandonAudioFocus() {
        if (audioFocusState == AudioFocusState.GRANTED && focusListener != null) {
            boolean abandoned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? focusListener.abandonFocus(getAudioFocusRequest())
                    : focusListener.abandonFocus();
            if (abandoned) {
                audioFocusState = AudioFocusState.NONE;
            }
        }
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    /**
     * The state is also copied into the playlist, where the list adapter reads it, and is
     * broadcast on every call, changed or not.
     */
    void setPlayerState(PlayerState state) {
        playerState = state;
        if (playlist != null) {
            playlist.playerState = state;
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    void setNotificationText(String text) {
        // null is stored as an empty string.
        notificationText = text != null ? text : "";
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, notificationText));
    }

    /**
     * Shows the track title and state; the notification opens the screen that owns the playlist.
     * While playing the service runs in the foreground.
     */
    void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating an existing one again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(notificationText)
                .setContentText(playerState == PlayerState.Playing ? getString(R.string.audio_notification_playing) : playerState.name())
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        String owner = getOwnerClassName();
        if (owner != null) {
            // SINGLE_TOP with NEW_TASK brings an open owner screen forward instead of stacking
            // another; fromNotification tells it where it was opened from.
            Intent open = new Intent().setClassName(this, owner).putExtra("fromNotification", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        // Only a playing track keeps the service in the foreground; other states just refresh the
        // notification.
        if (playerState == PlayerState.Playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * The screen class that owns the playlist; an expanded playlist carries only its id, whose
     * part before the slash is that class's simple name.
     */
    private String getOwnerClassName() {
        if (playlist == null) {
            return null;
        }
        if (playlist.ownerClassName != null) {
            return playlist.ownerClassName;
        }
        int slash = playlist.id != null ? playlist.id.indexOf('/') : -1;
        // Id "RadioScreen/3" gives the package name plus ".RadioScreen"; an id without a slash, or
        // starting with one, gives no owner.
        return slash > 0 ? getPackageName() + "." + playlist.id.substring(0, slash) : null;
    }

    private void broadcast(Intent intent) {
        if (broadcastManager != null) {
            // Before onCreate there is no manager and the broadcast is dropped; every broadcast
            // carries CATEGORY_DEFAULT.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // The new playlist takes the current state so its marker is right from the start.
            playlist.playerState = playerState;
        }
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getTrackTitle() {
        return currentItem != null && currentItem.title != null ? currentItem.title : "";
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    /**
     * Milliseconds into the track, or -1 when no track is prepared.
     */
    public int getCurrentPosition() {
        return player != null && (isPlaying() || isPaused()) ? player.getCurrentPosition() : -1;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isPreparing() {
        return playerState == PlayerState.Preparing;
    }

    public boolean isStopped() {
        return playerState == PlayerState.Stopped;
    }

    public boolean isStreaming() {
        return currentItem != null && currentItem.type.isStream();
    }

    public Playlist.PlaybackOrder getPlaybackOrder() {
        // Without a playlist the order reads as SEQUENTIAL.
        return playlist != null ? playlist.playbackOrder : Playlist.PlaybackOrder.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // Without a playlist the mode is not kept anywhere.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    /**
     * A freshly loaded copy of the playlist: the service playing that list takes it, keeping its
     * current track; a play request waiting for it starts now.
     */
    public static void onPlaylistLoaded(Playlist loaded) {
        AudioService service = running.get();
        if (service != null && loaded != null) {
            // The hook may be called from any thread; the playlist is taken on the main thread,
            // and nothing happens when no service is running.
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.takePlaylist(loaded);
                }
            });
        }
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    private void takePlaylist(Playlist loaded) {
        // A waiting request is served first, starting the stored track even if the held list is
        // another.
        if (loaded.id != null && loaded.id.equals(waitingPlaylistId)) {
            waitingPlaylistId = null;
            setPlaylist(loaded);
            playTrack(waitingIndex);
            return;
        }
        // Otherwise only a non-empty new copy of the list already held replaces it.
        if (playlist == null || playlist == loaded || !playlist.isSameAs(loaded) || loaded.size() == 0) {
            return;
        }
        // The current track is found in the new copy by item, then by url, and is -1 when it is in
        // neither. Order and repeat mode carry over from the old copy.
        int index = currentItem != null ? loaded.indexOf(currentItem) : -1;
        if (index == -1 && currentItem != null) {
            index = loaded.indexOfUrl(currentItem.url);
        }
        loaded.setCurrentIndex(index);
        loaded.playbackOrder = playlist.playbackOrder;
        loaded.repeatMode = playlist.repeatMode;
        setPlaylist(loaded);
    }
}
