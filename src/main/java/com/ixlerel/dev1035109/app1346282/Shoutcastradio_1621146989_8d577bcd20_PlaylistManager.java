/*
 * Loads, expands and saves playlists on the IntentService worker thread, then reports results to
 * the app as local broadcasts. Each step records a PlaylistStatus in both a field and
 * SharedPreferences, so the static isLoading, isSaving and isExpanding helpers can read it without
 * a service instance. The static currentPlaylist is shared state. A successful load or expand
 * replaces it, and expand and save read from it, so an expand needs a loaded or set playlist
 * first. CANCEL is handled in onStartCommand on the main thread, so it can flag the running loader
 * or expander while queued work is still blocked behind it.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev1035109.app1346282.Playlist.PlaylistBuilder;
import com.ixlerel.dev1035109.app1346282.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1621146989_8d577bcd20_PlaylistManager
        extends IntentService {
    /**
     * Every ACTION_ and BROADCAST_ string below starts with this prefix; the EXTRA_ keys do not.
     */
    public static final String ACTION_PREFIX = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.";
    public static final String ACTION_CANCEL = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.action.SAVE";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME";
    /**
     * Age limit for a saved playlist file; a missing extra means 24 hours and 0 disables the
     * check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * The status is stored in this preferences file under the key "STATUS".
     */
    public static final String PREFS_NAME = "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621146989_8d577bcd20.PlaylistManager";

    /**
     * Static, so it outlives service instances and is shared with callers of setCurrentPlaylist
     * and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Reassigned for each load and each save, and kept so the main thread can flag it as cancelled
     * mid-operation.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and not cleared afterwards within this instance, so later LOAD
     * and EXPAND intents handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Shoutcastradio_1621146989_8d577bcd20_PlaylistManager() {
        super("Shoutcastradio_1621146989_8d577bcd20_PlaylistManager");
    }

    // Static helper methods
    static Intent createLoadIntent(Context context, String filename) {
        // Builds an explicit LOAD intent aimed at this service; the 0 age disables the staleness
        // check in loadPlaylist.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);   // no age limit
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand may end with a
     * save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; valueOf accepts only enum names, and
     * putStatusPreference writes only those.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any intent is handled, because every outcome is reported through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader holds the save in progress, so it is not flagged as cancelled;
        // a pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = PlaylistLoader.State.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so cancellation takes effect at once
        // instead of waiting behind queued work; the intent still reaches onHandleIntent, which
        // ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Load action ---------------------------------------------------------------------- //
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than 24 hours count as stale.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading, so a playlist that was produced is
                    // dropped and CANCELLED_LOADING is reported.
                    if (cancelled
                            || (loader !=null && loader.isCancelled())
                            || (expander!=null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers can fetch it with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
                        // or still LOADING when the loader reported failure without throwing.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // Expand action ---------------------------------------------------------------------- //
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current playlist's id, title and metadata, so without
                // one it fails right away.
                Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = null;
                String playlistId = source.id;
                // Each ID defaults to 0. getStringArray throws Resources.NotFoundException for an
                // ID that does not exist, so all four must be supplied.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A null filename passes this test, so the save flag is still read; savePlaylist
                // then rejects the null name and reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before building so a CANCEL arriving meanwhile can
                        // call cancel on it.
                        expander = new PlaylistBuilder(source.id, source.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = source.description;
                            expander.category = source.category;
                            expander.author = source.author;
                            expander.imageUrl = source.imageUrl;
                            // Keeps the source's description, category, author and image, and adds
                            // tracks from the four parallel resource arrays.
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Catches a cancel that arrived while the tracks were being added.
                if (expander!=null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service gets the new playlist before broadcast receivers do.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                    // Runs after the EXPANDED broadcast, so status moves on to SAVING and then
                    // SAVED or ERROR_SAVING, each with its own broadcast.
                    if (saveAfterExpanding) savePlaylist(playlist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            // Save action -------------------------------------------------------------------------- //
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; if none is set, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            // Cancel action -------------------------------------------------------------------------- //
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null on failure, cancellation or staleness, and sets a status for every outcome
     * except a cancelled or failed loader. Example: with a 24-hour limit (86,400,000 ms) and a
     * file saved 90,000,000 ms before the start, the age exceeds the limit, so the result is STALE
     * and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        long startTimestamp;
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can mark it cancelled while load runs.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the age is measured from when the request started.
                startTimestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                } else {
                    long age = startTimestamp - loader.savedTime;
                    // A negative age, meaning a save time later than the start, also counts as
                    // stale; a limit of 0 skips the check entirely.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name. Success sets SAVED and broadcasts it;
     * bad input or an IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, and the SAVING status set just above keeps onDestroy from
            // flagging this save as cancelled.
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(Shoutcastradio_1621146989_8d577bcd20_PlaylistManager.this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the preference in step; commit writes synchronously, so the static
     * helpers see the new status as soon as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        putStatusPreference("STATUS", status);
    }

    private void putStatusPreference(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Always carries the current status; the file name and playlist id are added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) broadcast.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(broadcast);
    }
}
