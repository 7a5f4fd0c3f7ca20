/*
 * Shows a list of radio tracks, drives an audio playback service and an audio cache service from
 * it, and mirrors their state into play, pause and stop buttons, a title line and an elapsed-time
 * label. The playlist is either built at once from resource arrays in onCreate or requested from
 * the playlist manager service, whose load, expand and error results come back as local broadcasts
 * to PlaylistManagerReceiver. Once the playback service connects, its playlist and the activity's
 * are reconciled and any pending auto-play starts; AudioServiceReceiver then keeps the controls in
 * step, but only while the service holds this screen's playlist. onStart binds both services and
 * registers three local receivers; onStop saves an expandable playlist, cancels the cache sync
 * task, unbinds and unregisters. Context-menu actions set ringtones behind a write-settings and
 * then storage permission chain, share text, manage cache downloads, and fetch track info shown in
 * a managed dialog.
 */
package com.ixlerel.dev1035109.app1346282;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the transport buttons and both adapter callbacks, so the
 * adapter built in refreshAdapter receives this instance for item clicks and context menus.
 */
public class Shoutcastradio_1621146989_8d577bcd20 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean DEBUG_FLAG = true;
    private static ActivityHelper activityHelper = new ActivityHelper();
    private int accentColor;
    private AudioCacheManager cacheConnection;
    /**
     * Taken from the cache service binder in onServiceConnected and null until then; the download
     * and delete actions fall back to startService intents while it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * True from the cache connection until onStop unbinds or the service disconnects; onStart
     * binds again only while it is false.
     */
    private boolean cacheBound;
    private ServiceConnection cacheServiceConnection;
    /**
     * Elapsed-time updater that reposts itself once a second while the service reports playing, so
     * the chain ends by itself when playback pauses or stops.
     */
    private Runnable progressRunnable;

    /**
     * Builds the cache service connection and the progress runnable; both capture this activity
     * and are used by later bindService and postDelayed calls.
     */
    public Shoutcastradio_1621146989_8d577bcd20() {
        cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is cast to LocalBinder and its serviceRef yields the cache service;
                // another binder type would fail the cast here.
                audioCacheService = (AudioCacheService) ((LocalBinder) iBinder).serviceRef.get();
                cacheBound = true;
                // The current cache file is set before mergeAndDeleteCache is called with this
                // screen's own cache file name, and the sync task starts only after both calls.
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.mergeAndDeleteCache("Shoutcastradio_1621146989_8d577bcd20_cache.dat");
                // Once the cache is known, its entries are reconciled with the list and the player.
                syncTask = new AudioCacheSyncTask();
                // The task reads the playlist and both services through this back reference;
                // onStop cancels it through syncTask.
                syncTask.activity = Shoutcastradio_1621146989_8d577bcd20.this;
                syncTask.execute();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // Clears the bound flag so the next onStart binds again; audioCacheService keeps
                // its last reference.
                cacheBound = false;
                cacheConnection = null;
            }
        };
        progressRunnable = new Runnable() {
            @Override
            public final void run() {
                // A null service, which onDestroy sets, makes the run do nothing and so ends the
                // reposting chain.
                if (audioService != null) {
                    int position;
                    // With a seek bar, both the bar and the label are updated and the bar
                    // schedules the next run; without one, only the label is updated and the time
                    // view schedules it.
                    if (seekBar != null) {
                        position = audioService.getCurrentPosition();
                        // A position of -1 means the service reports none: the bar is set to -1
                        // and the label reads 0:00. Any other value, say 65000, is formatted by
                        // TimeFormatter.format for the label.
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setCurrentTimeText("0:00");
                        }
                        // Reposting only while playing is what stops the loop at pause or stop;
                        // updatePlaybackUi posts it again when playback resumes.
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressRunnable, 1000L);
                        }
                    } else {
                        position = audioService.getCurrentPosition();
                        if (position != -1) {
                            setCurrentTimeText(TimeFormatter.format(position));
                        } else {
                            setCurrentTimeText("0:00");
                        }
                        if (audioService.isPlaying()) {
                            currentTimeView.postDelayed(progressRunnable, 1000L);
                        }
                    }
                }
            }
        };
    }

    /**
     * -1 means not yet set; onCreate fills it from ThemeUtils.getFallbackNameId, and sharing
     * passes it to ThemeUtils.getFallbackName when no track text is available.
     */
    int listenerColorSeed = -1;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private boolean configRetained;
    /**
     * True for a fresh launch that did not come from a notification; consumed once by the service
     * connection or refreshAdapter, which then start track 0.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it takes priority
     * over autoPlayPending and both are cleared once acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text given to setTitleText; saved as StatusText across recreation and compared with the
     * no_track string when playback stops.
     */
    private String titleText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean audioServiceBound = false;
    /**
     * Marks a bind in flight, so onStart does not bind again before onServiceConnected sets
     * audioServiceBound; onStop resets both flags after unbinding.
     */
    private boolean audioServiceBinding = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service comes from the LocalBinder's serviceRef; buttons and time are refreshed
            // before the playlists are reconciled.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            audioServiceBound = true;
            updatePlaybackUi();
            // A service found paused on this playlist restarts the blinking time label, as the
            // Paused broadcast does.
            if (audioService != null && isPlaylistActive() && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }
            // If the service already holds a non-empty playlist that isSameAs this one, the
            // activity adopts the service's instance so both share index and state; if the service
            // holds none or an empty one, the activity's list is handed over. A different
            // non-empty service playlist is left as it is.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Each hand-over sets playerType to 3 and turns auto-advance off, the same
                        // pair used by playTrackAt and the context-menu playback actions.
                        audioService.playerType = 3;
                        audioService.setAutoAdvance(false);
                        // The adapter is pointed at the shared instance so its rows follow the
                        // service's current track.
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoAdvance(false);
                }
                // Auto-play runs after reconciliation so the index refers to the list the service
                // now holds; an explicit track wins and the early return skips the start at index
                // 0.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            audioServiceBound = false;
        }
    };
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Replaced from PodcastPreferences in every onStart; STREAM is the value before the first
     * start.
     */
    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    private SeekBar seekBar;
    /**
     * Initial tint, kept when applyThemeColor is given -1 and no toolbar theme attribute resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Created with the constructing thread's looper; fetch callbacks post dialog changes through
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * Created on first use by showToast and reused for later messages, with its text replaced each
     * time.
     */
    private Toast statusToast = null;

    /**
     * Resolves the controls' tint: -1 means take the primary color from the toolbar theme
     * attribute, any other value is used as given. The icons for play, pause and stop are tinted
     * and the title and time text recolored. It is called with -1 from onCreate and with the
     * toolbar title color from onToolbarSwatchReady.
     */
    private void applyThemeColor(int color) {
        // When the attribute resolves to 0 nothing is assigned, so primaryColor keeps its previous
        // value.
        if (color == -1) {
            int theme = ThemeAttrs.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeAttrs.getPrimaryColor(ThemeAttrs.getThemeStyle(this, theme));
                primaryColor = color;
            }
        } else {
            primaryColor = color;
        }
        // The secondary color defaults to the primary one and is replaced by a theme-derived value
        // only when the toolbar theme attribute resolves.
        secondaryColor = primaryColor;
        int theme = ThemeAttrs.resolveAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeAttrs.getSecondaryColor(ThemeAttrs.getThemeStyle(this, theme), primaryColor);
        }
        ImageView playImage = findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN paints primaryColor through the icon's alpha, so the shape stays and its own
            // colors are replaced.
            playImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView trackTime = findViewById(R.id.time_current);
        if (trackTime != null) {
            trackTime.setTextColor(primaryColor);
        }
        ImageView stopImage = findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // Toggles the visibility of the elapsed time while playback is paused.
    private TitleBlinker titleBlinker = new TitleBlinker(new Runnable() {
        // Each tick applies the current phase and then flips it, so ticks alternate hidden and
        // visible; callers that stop the blinker set the label VISIBLE afterwards because it may
        // stop on the hidden phase.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Blink phase; starting false makes the first tick hide the label.
     */
    private boolean timeVisible = false;

    /**
     * Together these hold a sound request across the asynchronous permission flows:
     * pendingPermissionRequest is the kind (1 ringtone, 2 notification, 3 alarm), also used as the
     * permission request code, and pendingPermissionType holds the list row. -1 in both means
     * nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionType = -1;

    /**
     * Item whose info is being fetched; callbacks compare against it by identity to drop results
     * of a superseded or cancelled request. Saved as GettingTrackInfo across recreation.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch; cancelled by onDestroy and by cancelling the progress dialog.
     */
    Cancellable pendingTask;
    /**
     * URL of the last stream whose metadata came back null or empty, so isNotLastBadHtml can skip
     * refetching it; declared volatile, so a write from any thread is visible to later reads.
     */
    volatile String lastBadHtml;

    /**
     * These flags decide which sound entries the context menu offers, and onContextItemSelected
     * checks them again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Applies playlist manager results: a load or expand installs the manager's current playlist,
     * NOT_LOADED starts an expand from the resource arrays, and an ERROR carrying ERROR_EXPANDING
     * stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // True when there is a service that holds no playlist or one isSameAs the previous
                // activity playlist; it is computed before playlist is replaced so the comparison
                // uses the old list. A service holding an unrelated playlist gives false and keeps
                // its own list.
                boolean isServicePlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
                // Repeat is reset to OFF on each load, while playback order comes from
                // getPlaybackOrder, which prefers the saved PLAYLIST_MODE preference.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.PlaybackOrder playbackOrder = getPlaybackOrder();
                Playlist loadedPlaylist = Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = playbackOrder;
                    // Hands the new list to the service with its current track carried over,
                    // rebinds the adapter, and queues a save of the loaded list through the
                    // manager.
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylistToFile();
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expanding the resource arrays,
                // which also starts the refresh indicator.
                expandPlaylist();
            } else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isServicePlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.PlaybackOrder playbackOrder = getPlaybackOrder();
                Playlist loadedPlaylist = Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playbackOrder = playbackOrder;
                    syncServicePlaylist(playlist);
                    // There is no savePlaylistToFile call here because expandPlaylist already
                    // asked the manager to save after expanding.
                    refreshAdapter();
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The refresh indicator stops whether or not a playlist came back.
                stopRefreshing();
            } else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else {
                if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // PlaylistStatus constant; only ERROR_EXPANDING changes anything.
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING:
                                stopRefreshing();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1035109.app1346282.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev1035109.app1346282.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Mirrors playback broadcasts into the controls only while isPlaylistActive is true, so events
     * about another playlist the service is playing leave this screen untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlaylistActive()) {
                String error;
                if ("com.ixlerel.dev1035109.app1346282.broadcast.STATE_CHANGED".equals(action)) {
                    // Despite its name this variable first holds the state name; valueOf throws if
                    // the extra is absent or not a PlayerState constant.
                    error = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.STATE");
                    intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 0);
                    AudioService.PlayerState state = AudioService.PlayerState.valueOf(error);
                    switch (state) {
                        // Preparing shows the pause button, stops blinking with the label forced
                        // visible, and resets the bar and label to the start.
                        case Preparing:
                            if (audioService != null) {
                                setTitleText(audioService.getTrackTitle());
                            }
                            updatePlayPauseVisibility(true);
                            if (titleBlinker != null && currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Stopped:
                            // The seek bar is looked up again because onStop clears the cached
                            // reference.
                            if (seekBar == null) {
                                seekBar = findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseVisibility(false);
                            if (titleBlinker != null && currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // On stop the title is blanked unless it already shows the no_track
                            // text.
                            if (titleText != null && !titleText.equals(getString(R.string.no_track))) {
                                setTitleText("");
                            }
                            break;
                        case Playing:
                            // updatePlaybackUi also restarts the once-a-second progress runnable.
                            updatePlaybackUi();
                            updatePlayPauseVisibility(true);
                            if (titleBlinker != null && currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            // Paused shows the play button and starts blinking the elapsed time.
                            updatePlayPauseVisibility(false);
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Each handled state change redraws the list so row indicators follow the new
                    // state.
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev1035109.app1346282.broadcast.POSITION_CHANGED".equals(action)) {
                    // Seek updates set the bar, when present, and the label directly, independent
                    // of the periodic runnable.
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                        return;
                    }
                    setCurrentTimeText(TimeFormatter.format(intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.SEEK_POSITION", 0)));
                } else if ("com.ixlerel.dev1035109.app1346282.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    error = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes the no_track string; otherwise, if the service
                    // is stopped and the title shows something other than no_track, the title is
                    // blanked; else the text is shown. Example: stopped with title "Song A" and
                    // new text "Song B" gives an empty title.
                    error = (error == null || error.length() == 0) ? getString(R.string.no_track) : audioService != null && audioService.getPlayerState() == AudioService.PlayerState.Stopped && titleText != null && !titleText.equals(getString(R.string.no_track)) ? "" : error;
                    setTitleText(error);
                } else if ("com.ixlerel.dev1035109.app1346282.broadcast.TRACK_CHANGED".equals(action)) {
                } else {
                    if ("com.ixlerel.dev1035109.app1346282.broadcast.ERROR".equals(action)) {
                        // A non-null error message replaces the title; nothing else changes.
                        error = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.ERROR_MESSAGE");
                        if (error != null) {
                            setTitleText(error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the request, then asks the user to allow writing system settings; OK opens the
     * ACTION_MANAGE_WRITE_SETTINGS screen for this package, while Cancel, another button or
     * dismissal clears the pending request.
     */
    private void setSoundWithSettingsPermission(final int defaultRingtone, final int type) {
        pendingPermissionRequest = defaultRingtone;
        pendingPermissionType = type;
        String reason = getString(R.string.write_settings_permission_request);
        // The same listener serves both buttons; the which argument tells them apart.
        showDialog(reason, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        permissionIntent.setData(Uri.parse("package:com.ixlerel.dev1035109.app1346282"));
                        // Request code 50 is matched in onActivityResult, which continues to the
                        // storage permission step.
                        startActivityForResult(permissionIntent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                        return;
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        });
    }

    /**
     * Looked up lazily by setCurrentTimeText and setTitleText; titleView is cleared by playTrackAt
     * and onStop, which makes updatePlaybackUi write the title again on its next run.
     */
    private TextView currentTimeView;
    private TextView titleView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Inflated content of dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset and texts shown by the track-info dialog, filled by the fetch callbacks before
     * showDialog(2) and saved across recreation so a rebuilt dialog shows the same values.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoGenre;
    String trackInfoUrl;
    /**
     * Last status message of a metadata fetch (codes -3 and -1).
     */
    String metadataStatusMessage;

    /**
     * Second permission stage: with WRITE_EXTERNAL_STORAGE granted the sound is applied at once;
     * otherwise a rationale dialog is shown when the platform asks for one, or the permission is
     * requested directly. The kind (1, 2 or 3) is the request code, so onRequestPermissionsResult
     * knows which sound to set.
     */
    private void setSoundWithStoragePermission(int defaultRingtone, int type) {
        pendingPermissionRequest = defaultRingtone;
        pendingPermissionType = type;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String reason = getString(R.string.file_save_permission_request);
                showDialog(reason, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored kind as the request code, matching the direct
                                // request below.
                                ActivityCompat.requestPermissions(Shoutcastradio_1621146989_8d577bcd20.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                return;
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                    }
                });
                // Returns with the request still pending; onRequestPermissionsResult or a cancel
                // clears it.
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, defaultRingtone);
            return;
        }
        // Maps kind to sound type: 1 and 2 pass through, 3 becomes 4, the value getSoundTypeName
        // and SetRingtoneService receive. Example: an alarm request for row 5 arrives as (3, 5)
        // and calls setAsSound(5, 4).
        switch (defaultRingtone) {
            case 1:
                setAsSound(type, 1);
                break;
            case 2:
                setAsSound(type, 2);
                break;
            case 3:
                setAsSound(type, 4);
                break;
            default:
                break;
        }
        // Cleared here because this path completes without waiting for a result.
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The screen's playlist; after reconciliation it may be the very instance the service holds,
     * so changes to index, order or repeat then affect both.
     */
    private Playlist playlist;
    /**
     * When true the share action is pinned to the toolbar; when false it is removed from the menu.
     */
    private boolean shareInActionBar = true;
    private MenuItem refreshMenuItem;

    /**
     * Records a refresh started before the menu existed; onCreateOptionsMenu replays it once
     * refreshMenuItem is available. Saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the menu keeps the refresh action; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes from the manager service rather than directly from resource
     * arrays; decides saving in onStop and ad resumption in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True while the track-info dialog is shown; cleared by its OK button or cancellation.
     */
    boolean showingTrackInfo;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheSyncTask syncTask;
    private LocalBroadcastManager broadcastManager;
    private int displayRotation = -1;

    /**
     * Yields radio_event.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1621146989_8d577bcd20_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and list, restores saved state,
     * then obtains a playlist. If the manager is not loading, an expandable playlist is requested
     * from it and arrives later by broadcast, while a non-expandable one is built at once from
     * resource arrays. If the manager is already loading, only the flags are set and the refresh
     * indicator started when it is expanding.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1621146989_8d577bcd20_activity_title);
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id rather than giving it the stub's id.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The buttons may be absent from the inflated layout, so each lookup is null-checked
        // before this activity is set as listener.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        if (listenerColorSeed == -1) {
            listenerColorSeed = ThemeUtils.getFallbackNameId(this);
        }
        boolean trackInfoPending;
        // A restored pendingItem means a fetch was in progress, which also counts as track info
        // pending and shortens the playlist reuse age below.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // The key matches the one written in onSaveInstanceState.
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            titleText = bundle.getString("StatusText");
            if (titleText != null) {
                setTitleText(titleText);
            }
            startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Auto-play applies only to a fresh start not from a notification; autoPlayTrack is still
        // read from any intent.
        autoPlayPending = bundle == null && !fromNotification;
        if (!Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1621146989_8d577bcd20_track_types, R.array.Shoutcastradio_1621146989_8d577bcd20_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist is reused for a day unless track info is being shown.
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", "Shoutcastradio_1621146989_8d577bcd20_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                // The result arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
                // PlaylistManagerReceiver, which onStart registers.
                startService(loadIntent);
            } else {
                // The direct path builds the playlist from the four resource arrays with the same
                // id, order and repeat settings the expand path uses, and shows it at once.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.playlistId = "Shoutcastradio_1621146989_8d577bcd20/radio_playlist_1";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.addTracks(this, R.array.Shoutcastradio_1621146989_8d577bcd20_track_files, R.array.Shoutcastradio_1621146989_8d577bcd20_track_titles, R.array.Shoutcastradio_1621146989_8d577bcd20_track_descriptions, R.array.Shoutcastradio_1621146989_8d577bcd20_track_types);
                resourceBuilder.trigger = Playlist.PlaylistTrigger.AUTOMATIC;
                resourceBuilder.playbackOrder = getPlaybackOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            if (bundle == null) {
                // On a fresh start during a load the flags are computed here; after recreation
                // they come from the bundle.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1621146989_8d577bcd20_track_types, R.array.Shoutcastradio_1621146989_8d577bcd20_track_files);
            }
            // A running expand keeps the refresh indicator on; if the menu is not ready,
            // startRefreshing defers it.
            if (Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }
        setVolumeControlStream(3);
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyThemeColor to take colors from the toolbar theme; onToolbarSwatchReady
        // reapplies them with the toolbar's title color later.
        applyThemeColor(-1);
    }

    /**
     * Gives the manager a playlist with no tracks added that carries this screen's id, order and
     * repeat settings, then sends the resource array ids so the service fills it and saves it to
     * the same JSON file. PLAYLIST_EXPANDED or ERROR comes back by broadcast, and the refresh
     * indicator runs until then.
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.playlistId = "Shoutcastradio_1621146989_8d577bcd20/radio_playlist_1";
        playlistBuilder.trigger = Playlist.PlaylistTrigger.AUTOMATIC;
        playlistBuilder.playbackOrder = getPlaybackOrder();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = getClass().getName();
        Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_files);
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_titles);
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_descriptions);
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1621146989_8d577bcd20_track_types);
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", "Shoutcastradio_1621146989_8d577bcd20_playlist.json");
        managerIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(managerIntent);
        startRefreshing();
    }

    /**
     * Creates the adapter on the first call, with this activity as click and context-menu
     * listener, or swaps the playlist into the existing one; restores the saved scroll position;
     * and, when the service is connected, carries out any pending auto-play.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter audioAdapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1621146989_8d577bcd20);
            recyclerView.setAdapter(audioAdapter);
        } else {
            AudioListAdapter audioAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (audioAdapter != null) {
                audioAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts only if the service is preparing, or paused while holding
                // another playlist; a service already on this playlist and not preparing is left
                // alone.
                if (audioService.isPreparing() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                // The request is consumed even when playback was not started, so later calls do
                // not retry it.
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // Hands the newly loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.checkIntegrity();
                // A service playlist unrelated to both the old and the new list is left untouched
                // and nothing is handed over. Otherwise the service's current item is found in the
                // new list: by its stored index if that still points at the same item, else by
                // item, else by URL.
                if (!audioServicePlaylist.isSameAs(playlist)) {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int serviceCurrentIndex = audioServicePlaylist.getCurrentIndex();
                    // Example: the service at index 4 whose item still matches keeps 4; after a
                    // reorder indexOf finds the item's new index, then indexOfUrl tries by URL,
                    // and -1 means not found.
                    if (serviceCurrentIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(serviceCurrentIndex), audioService.getCurrentItem())) {
                        AudioItem currentServiceItem = audioService.getCurrentItem();
                        if (currentServiceItem != null) {
                            serviceCurrentIndex = newPlaylist.indexOf(currentServiceItem);
                            if (serviceCurrentIndex == -1) {
                                serviceCurrentIndex = newPlaylist.indexOfUrl(currentServiceItem.url);
                            }
                        } else {
                            serviceCurrentIndex = -1;
                        }
                    }
                    // Only a valid index is applied, so -1 leaves the new playlist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(serviceCurrentIndex)) {
                        newPlaylist.setCurrentIndex(serviceCurrentIndex);
                    }
                }
                // The new list takes the service's player state, which saveListPosition later
                // stores.
                newPlaylist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Sets the playlist's current index, then, if the adapter has an item there and the service is
     * connected, hands the playlist to the service and starts its play action with the track
     * index.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            // The index is set even with no service, so the selection still moves.
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing titleView makes updatePlaybackUi write the title from the service.
            titleView = null;
            if (audioServiceBound) {
                updatePlaybackUi();
                return;
            }
            audioServiceBinding = true;
            // When not yet bound, the same play intent is used to bind; onServiceConnected then
            // refreshes the controls.
            bindService(intent, audioServiceConnection, 1);
        }
    }

    /**
     * Private preferences under a fixed name, holding PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev1035109.app1346282.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * After the saved preference it falls back to the activity's playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.PlaybackOrder getPlaybackOrder() {
        // The order saved by setPlaybackOrder comes first.
        String savedOrder = getAudioPreferences().getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored name is not a PlaybackOrder constant.
        Playlist.PlaybackOrder playbackOrder = savedOrder != null ? Playlist.PlaybackOrder.valueOf(savedOrder) : null;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.playbackOrder;
            } else if (audioService != null) {
                playbackOrder = audioService.getPlaybackOrder();
            } else {
                playbackOrder = Playlist.PlaybackOrder.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    /**
     * Applies the order to the activity's and the service's playlists, which may be the same
     * object, stores it with commit, which writes at once, and shows the optional message.
     */
    private void setPlaybackOrder(Playlist.PlaybackOrder playbackOrder, String message) {
        if (playlist != null) {
            playlist.playbackOrder = playbackOrder;
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.playbackOrder = playbackOrder;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playbackOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat goes through the service's setter and directly onto the activity's playlist, then is
     * stored as REPEAT_MODE; loads and expands in PlaylistManagerReceiver set the playlist's
     * repeat to OFF again.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * titleText is recorded even when the view is missing, so it still reaches
     * onSaveInstanceState.
     */
    private void setTitleText(String text) {
        titleText = text;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Scrolls to the row saved under listIndex by saveListPosition, or to 0 when nothing is saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible and the manager returns
     * -1, plus the playlist's player state and current index. Called from onPause and before a
     * manual refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Finishes a stream-info request: clears the pending request, then, through the handler,
     * closes the progress dialog, fills the dialog fields and shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String shoutcastText;
                    // info is compared by reference with ShoutcastInfo.empty(); null or that
                    // object gives a title-only dialog.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // A non-empty song title adds a blank line and the song under the station
                        // title. Example: title "Station A" with song "Song B" gives "Station A",
                        // a blank line, then "Song B".
                        trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
                        // The online string is used when status is nonzero; the listener counts,
                        // peak, maximum and bitrate follow, each on its own line.
                        shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog reuses the managed dialog, and onPrepareDialog refreshes its
                    // views from the fields just set.
                    showDialog(2);
                    isNotLastBadHtml(item.url);
                }
            });
        }
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * One listener serves both buttons and callers switch on the button id; the cancel listener
     * covers back-press or outside-touch dismissal.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Expands the refresh action view if the menu item exists; otherwise records that
     * onCreateOptionsMenu should expand it.
     */
    private void startRefreshing() {
        boolean startLoading;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startLoading = false;
        } else {
            startLoading = true;
        }
        this.startProgressWhenActionReady = startLoading;
    }

    /**
     * Collapses the action view and drops any deferred start.
     */
    private void stopRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * True only when the service holds a playlist isSameAs this screen's; it gates broadcast
     * handling, prev and next routing, and the pause button.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Asks the cache service for the entry's storage path and checks the file on disk; false
     * without the service or for an empty path.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getItemPath(path)).exists();
    }

    /**
     * Refreshes the title, elapsed time and buttons from the service while this playlist is
     * active, and posts the progress runnable when playing.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    // The title is taken from the service only when the view reference was
                    // cleared.
                    setTitleText(audioService.getTrackTitle());
                }
                int position = audioService.getCurrentPosition();
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * Exactly one of play and pause is shown; pause only when requested and this playlist is
     * active.
     */
    private void updatePlayPauseVisibility(boolean showPause) {
        if (showPause && !isPlaylistActive()) {
            showPause = false;
        }
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The playlist is passed to the manager through setCurrentPlaylist, and the SAVE intent
     * carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", "Shoutcastradio_1621146989_8d577bcd20_playlist.json");
        Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Builds share text: the title, then a parenthesised, comma-separated list of whichever of
     * album, artist and year are non-empty, then the URL if the item is shareable; with no title
     * only the URL is used. Example: title "Song", artist "Band", year "1999", no album gives
     * "Song (Band, 1999)". The result is wrapped in the listening_to string.
     */
    private String getListeningToText(AudioItem item) {
        String listeningToText = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String details = text + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasArtist) {
                        details = details + artist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.isShareable()) {
                    listeningToText = (text.length() > 0 ? text + " " : text) + item.url;
                } else {
                    listeningToText = text;
                }
            } else {
                String url = item.url;
                if (url != null && url.length() > 0) {
                    listeningToText = item.url;
                }
            }
        }
        return getString(R.string.listening_to, listeningToText);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Saves scroll position and a player snapshot on each pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    /**
     * Background pass that reconciles each playlist entry's cache flag and status with the Wi-Fi
     * and auto-cache settings and with the service's current item, returning whether anything
     * changed. It reads the playlist and both services through the activity field.
     */
    final class AudioCacheSyncTask extends AsyncTask {
        Shoutcastradio_1621146989_8d577bcd20 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // These two settings decide how cached entries are treated and whether queued
                // entries are downloaded.
                boolean cacheOnlyWifi = NetworkUtils.isWifiOnly();
                boolean autoCache = NetworkUtils.isAutoCacheEnabled();
                if (activity.audioService != null) {
                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When this playlist is not the service's, AudioItem.empty() is compared
                    // instead of the current item.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    // The loop checks isCancelled, so onStop's cancel cuts the pass short.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String filePath = item.url;
                            boolean sameItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(filePath)) {
                                CacheItem state = activity.audioCacheService.getItem(filePath);
                                // Cached entries keep their flag only with Wi-Fi-only set and the
                                // file present, else the flag is cleared. Uncached DOWNLOADED
                                // entries get the flag set in that same case, else status NONE.
                                if (state.cached) {
                                    if (!(cacheOnlyWifi && activity.cachedFileExists(state.filePath))) {
                                        activity.audioCacheService.setItemFlag(filePath, false);
                                        changed = true;
                                    }
                                } else if (state.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (cacheOnlyWifi && activity.cachedFileExists(state.filePath)) {
                                        activity.audioCacheService.setItemFlag(filePath, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(filePath, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = state.status;
                                // status was read before the updates above. Queued entries are
                                // downloaded when auto-cache is on, for cacheable non-stream items
                                // only; PLAYING or STREAMING entries that are not the service's
                                // current item become STOPPED.
                                if (autoCache && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isCacheable() && !item.type.isStream()) {
                                        activity.audioCacheService.download(item.url);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isServicePlaylist || !sameItem)) {
                                    activity.audioCacheService.setItemStatus(filePath, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item becomes STREAMING or PLAYING while
                            // playing and PAUSED when paused; otherwise continue skips it without
                            // marking a change.
                            if (isServicePlaylist && sameItem) {
                                CacheItem.CacheStatus cacheStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        cacheStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(filePath, cacheStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the flag and DOWNLOADED reconciliation run; queued
                    // and playback statuses are left alone.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String filePath = item.url;
                            if (activity.audioCacheService.hasItem(filePath)) {
                                CacheItem state = activity.audioCacheService.getItem(filePath);
                                if (state.cached) {
                                    if (cacheOnlyWifi && activity.cachedFileExists(state.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(filePath, false);
                                } else {
                                    if (state.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheOnlyWifi && activity.cachedFileExists(state.filePath)) {
                                        activity.audioCacheService.setItemFlag(filePath, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(filePath, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The list is redrawn only when the task was not cancelled and something changed.
            Boolean boolResult = (Boolean) obj;
            if (!isCancelled() && boolResult && activity.recyclerView != null) {
                RecyclerView.Adapter listAdapter = activity.recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.resumeAds();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels an info fetch in flight, stops the blinking, and drops the service reference so late
     * callbacks have no player to drive. Unbinding is done in onStop.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    /**
     * position is the list row and defaultRingtone the sound type 1, 2 or 4. Needs mounted storage
     * and a valid non-stream item, and a ringtone also needs phone service; then
     * SetRingtoneService receives the item, playlist folder and type. Each failure shows a long
     * toast.
     */
    private void setAsSound(int position, int defaultRingtone) {
        if (isExternalStorageMounted()) {
            AudioItem item;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(defaultRingtone)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasPhoneService() || defaultRingtone != 1) {
                        Intent setter = new Intent(this, SetRingtoneService.class);
                        setter.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.AUDIO_ITEM", item);
                        setter.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setter.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.RINGTONE_TYPE", defaultRingtone);
                        startService(setter);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached for an invalid index or a null item.
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(defaultRingtone)), Toast.LENGTH_LONG).show();
    }

    /**
     * Pins or removes share, and keeps the refresh item only when needRefreshAction is set; a
     * refresh requested earlier is replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareInActionBar) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshing();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat items act only with a playlist; shuffle items call setPlaybackOrder but leave handled
     * false, so the base class also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.RepeatMode repeatMode;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                Playlist.PlaybackOrder playbackOrder = Playlist.PlaybackOrder.SEQUENTIAL;
                setPlaybackOrder(playbackOrder, null);
                break;
            case R.id.shuffle_mode_on:
                Playlist.PlaybackOrder playbackOrders = Playlist.PlaybackOrder.SHUFFLE;
                setPlaybackOrder(playbackOrders, null);
                break;
            case R.id.goto_current_track:
                // Shows the no_current_track message without scrolling.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                String listeningToText = "";
                // Share text comes first from the service's current track title, unless empty or
                // no_track, plus the URL when shareable; else from the playlist's current item;
                // else from the fallback name.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getTrackTitle();
                    if (!(trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(R.string.no_track)))) {
                        listeningToText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentPlaying = audioService.getCurrentItem();
                    if (currentPlaying != null && currentPlaying.isShareable()) {
                        if (listeningToText.length() > 0) {
                            listeningToText = listeningToText + " ";
                        }
                        listeningToText = listeningToText + currentPlaying.url;
                    }
                } else if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
                    listeningToText = getListeningToText(playlist.getCurrent());
                }
                String shareText = listeningToText;
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ThemeUtils.getFallbackName(this, listenerColorSeed));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first so restoreListPosition returns there when the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        // Unhandled items, shuffle included, go to the base handler.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    /**
     * Stores the track-info fields, the dialog's scroll offset while shown, the refresh flags and
     * the status text under the keys onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", titleText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when no TelephonyManager is available or its phone type is nonzero.
        return manager == null || manager.getPhoneType() != 0;
    }

    /**
     * Dialog 2 is the track-info view, dialog 3 an indeterminate progress shown while info loads.
     * Closing the info dialog either way clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
        } else if (id != 3) {
            return super.onCreateDialog(id);
        } else {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Acts only when a fetch is running; removeDialog discards the managed
                    // instance so it is created again next time.
                    if (pendingTask != null) {
                        pendingTask.cancel(true);
                        pendingTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            return dialog;
        }
    }

    /**
     * For dialog 2, fills the title or track_has_no_title, and for artist, album, year, stream
     * info and description shows heading, divider and text when non-empty, hiding all three
     * otherwise. For dialog 3, starts the fetch that matches pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View label = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                view = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                view = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                view = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                view = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                label = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout; it is restored only when a
                        // description is shown.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Streams go to MetadataFetchTask, whose listener calls updateTrackInfo, unless the
            // URL equals lastBadHtml; then the dialog opens without stream info.
            final AudioItem requestedItem = pendingItem;
            if (requestedItem != null) {
                if (requestedItem.type.isStream()) {
                    if (isNotLastBadHtml(requestedItem.url)) {
                        this.pendingItem = requestedItem;
                        MetadataFetchTask task = new MetadataFetchTask(new MetadataListener(this, requestedItem));
                        pendingTask = task;
                        task.execute(new String[]{requestedItem.url});
                        return;
                    }
                    showTrackInfo(requestedItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingItem = requestedItem;
                AsyncCallback requestCallback = new AsyncCallback() {
                    @Override
                    public final void onComplete(Object obj) {
                        // Identity check: a newer request or a cancel replaced pendingItem, so
                        // this result is dropped.
                        if (pendingItem != requestedItem) {
                            return;
                        }
                        pendingTask = null;
                        pendingItem = null;
                        // A result that is not an AudioItem falls back to the requested item, so
                        // the dialog still opens with its title.
                        final AudioItem taggedItem = obj instanceof AudioItem ? (AudioItem) obj : requestedItem;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    trackInfoTitle = taggedItem.title;
                                    trackInfoArtist = taggedItem.artist;
                                    trackInfoAlbum = taggedItem.album;
                                    trackInfoYear = taggedItem.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = requestedItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (requestedItem.isLocalAsset()) {
                    AssetFetchTask task = new AssetFetchTask(requestCallback);
                    this.pendingTask = task;
                    try {
                        String fileName = requestedItem.url;
                        String folder = playlist.folder;
                        // Joins the playlist folder and file name with "/", or uses the name alone
                        // when the folder is null or empty. Example: folder "audio", file "a.mp3"
                        // gives "audio/a.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    showingTrackInfo = false;
                                }
                            });
                        }
                        return;
                    }
                }
                // Remaining items are fetched by HtmlFetchTask from the item's URL.
                HtmlFetchTask task = new HtmlFetchTask(requestCallback);
                this.pendingTask = task;
                task.execute(new String[]{requestedItem.url});
                return;
            }
            // With no pending item, such as a progress dialog restored without one, the dialog is
            // closed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                        showingTrackInfo = false;
                    }
                });
            }
        }
    }

    /**
     * False for a null URL or one equal to lastBadHtml.
     */
    private boolean isNotLastBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Result of a metadata fetch for requestedItem, passed on by MetadataListener.
     */
    void updateTrackInfo(AudioItem requestedItem, ShoutcastInfo info) {
        if (pendingItem != requestedItem) {
            return;
        }
        // A null or empty result records the URL so onPrepareDialog skips refetching it, but the
        // dialog still opens.
        if (info == null || info == ShoutcastInfo.empty()) {
            lastBadHtml = requestedItem.url;
        }
        showTrackInfo(requestedItem, info);
    }

    /**
     * Drops the pending track-info request.
     */
    void removeLookupTrackInfoReceiver() {
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * A fresh track-info result opens scrolled to the top.
     */
    void setTrackReceiver() {
        trackInfoScrollY = 0;
    }

    /**
     * Shows the track-info dialog title in the regular typeface.
     */
    void setTitleHeaderToRegular() {
        TextView view = trackInfoView != null ? trackInfoView.findViewById(R.id.title_text) : null;
        if (view != null) {
            view.setTypeface(android.graphics.Typeface.DEFAULT);
        }
    }

    /**
     * Accepts 1, 2 and 4, as passed to setAsSound; any other value throws.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Request 50 returns from the write-settings screen; the permission is rechecked instead of
     * reading resultCode, and when held the stored request continues to the storage step,
     * otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && this.pendingPermissionType != -1) {
                    setSoundWithStoragePermission(pendingPermissionRequest, pendingPermissionType);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before API level 23 there is no runtime check, so it returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The group id encodes the action and the item id the row, which onContextItemSelected reads
     * back. The info entry needs a non-null item, and the ringtone entry also needs phone service.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id set when the menu was built, with the item id as the row; sound
     * entries check write-settings first, then storage permission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // -1 cannot be a row, so the base class handles it.
        if (menuId == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        // With write-settings already held it goes straight to the storage check;
                        // otherwise it asks for write-settings first.
                        setSoundWithStoragePermission(1, menuId);
                    } else {
                        setSoundWithSettingsPermission(1, menuId);
                    }
                }
                return true;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(2, menuId);
                    } else {
                        setSoundWithSettingsPermission(2, menuId);
                    }
                }
                return true;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(3, menuId);
                    } else {
                        setSoundWithSettingsPermission(3, menuId);
                    }
                }
                return true;
            case 4:
                if (shareAllowed) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(menuId);
                        // A null item shows an error toast and nothing is shared.
                        if (selectedItem != null) {
                            String text = getListeningToText(selectedItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ThemeUtils.getFallbackName(this, listenerColorSeed));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuId);
                    if (selectedItem != null) {
                        // pendingItem must be set before showDialog(3), because onPrepareDialog
                        // reads it to pick and start the fetch.
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                return true;
            // Download then play: a PLAY intent for this row and playlist and a playlist LOAD
            // intent are wrapped in PendingIntents, and the play one is given to the cache
            // service; without a bound cache service the same goes out as a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuId);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isStream()) {
                        int notificationId = NotificationIds.nextId();
                        Playlist filePlaylist = playlist;
                        String title = selectedItem.title;
                        Intent intentPlay = new Intent("com.ixlerel.dev1035109.app1346282.audio.action.PLAY", null, this, AudioService.class);
                        intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", menuId);
                        intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
                        if (filePlaylist != null) {
                            intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_ID", filePlaylist.id);
                        }
                        intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1621146989_8d577bcd20_playlist.json");
                        // Each PendingIntent gets its own request code from
                        // NotificationIds.nextId, so it does not match and reuse another with the
                        // same intent.
                        intentPlay.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, NotificationIds.nextId(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, notificationId, intentPlay, 0);
                        if (playPendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedItem.url, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", selectedItem.url);
                                downloadIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            // Download only, with autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuId);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", selectedItem.url);
                            intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(selectedItem.url);
                        }
                    }
                }
                return true;
            case 13:
                // Cancelling a download needs the bound cache service; there is no intent
                // fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(menuId);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.url);
                    }
                }
                return true;
            case 14:
            case 15:
                // Both groups start the row through playTrackAt.
                playTrackAt(menuId);
                getEventName();
                getActivityTitleForAnalytics();
                return true;
            case 16:
                if (audioService != null && playlist != null) {
                    // Pause and stop apply only when this row is the current track of the
                    // service's playlist.
                    boolean playListActive = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId);
                    if (playListActive) {
                        audioService.playerType = 3;
                        audioService.setAutoAdvance(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                return true;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playActive = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId);
                    if (playActive) {
                        audioService.playerType = 3;
                        audioService.setAutoAdvance(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                return true;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean deleteTack = false;
                    // If the row is the service's current track, playback is reset first; the
                    // entry's size is set to 0 when the cache service is bound, and the list is
                    // redrawn after either the reset or the size change.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId)) {
                        audioService.playerType = 3;
                        audioService.setAutoAdvance(false);
                        audioService.reset();
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUrl(menuId), 0);
                        }
                        deleteTack = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUrl(menuId), 0);
                        deleteTack = true;
                    }
                    if (deleteTack) {
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(menuId);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            // Without a bound cache service the delete is sent as a DELETE intent
                            // instead.
                            audioCacheService.deleteItem(selectedItem.url);
                        } else {
                            intent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", selectedItem.url);
                            startService(intent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position >= 0) {
            playTrackAt(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Binds the audio service with a START intent and the cache service unless already bound or
     * binding, registers each of the three local receivers if not yet registered, then refreshes
     * the controls; onStop undoes all of it.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackSource = PodcastPreferences.getPlaybackSource(this);
        // audioServiceBinding stops a second bind while an earlier one is still connecting.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, 1);
        }
        if (!cacheBound) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, 1);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.ERROR");
            // Each filter adds CATEGORY_DEFAULT; a broadcast carrying any other category would not
            // match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            AudioServiceReceiver receiver = audioReceiver;
            if (receiver != null) {
                broadcastManager.registerReceiver(receiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1035109.app1346282.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            SetRingtoneReceiver setRingtoneReceiver = ringtoneReceiver;
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            PlaylistManagerReceiver playlistManagerReceiver = playlistReceiver;
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The service may not be connected yet, in which case this does nothing and
        // onServiceConnected repeats it.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is running, cancels the cache sync, unbinds both
     * services, unregisters the receivers, drops cached view references and collapses the refresh
     * action.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // These references are found again by the next lookup after the view hierarchy is back.
        titleView = null;
        seekBar = null;
        stopRefreshing();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int titleTextColor) {
        // A swatch background of -1 leaves the controls' background; the title color goes to
        // applyThemeColor, where -1 again means use the theme.
        if (backgroundColor != -1) {
            accentColor = backgroundColor;
            LinearLayout layout = findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(accentColor);
            }
        }
        applyThemeColor(titleTextColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes are the kinds 1 to 3 from setSoundWithStoragePermission; a grant applies
        // the sound to the stored row, with 3 mapped to type 4.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending fields are cleared after every result, including a denial or an empty result
        // from an interrupted request.
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * Transport buttons: play hands this playlist to the service and plays its current index, or 0
     * without a playlist; pause and stop forward to the service; prev and next go to the service
     * when this playlist is active, otherwise they only move the playlist's index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        playIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                case R.id.prev:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.next:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE based on getPlaybackOrder, which
                    // prefers the saved setting.
                    if (getPlaybackOrder() == Playlist.PlaybackOrder.SEQUENTIAL) {
                        setPlaybackOrder(Playlist.PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setPlaybackOrder(Playlist.PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist it
                    // starts from OFF.
                    switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }
}
