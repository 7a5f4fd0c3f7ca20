/*
 * Background service that loads, expands and saves a single playlist, handling queued intents one
 * at a time on a worker thread in arrival order. LOAD reads a playlist file and checks its age,
 * EXPAND rebuilds the current playlist with tracks from four string-array resources, and SAVE
 * writes the current playlist to a file; an EXPAND can chain into a save. The playlist in use sits
 * in a static field shared through the static accessors. Every status change is written both to a
 * field and to private preferences, so the static isLoading, isExpanding and isSaving queries work
 * without a service instance. Results go out as local broadcasts carrying the file name, playlist
 * id or status, and a CANCEL intent is acted on in onStartCommand on the main thread so it can
 * interrupt work in progress.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1621149511_8885d9dacf_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives each service instance and is what EXPAND and SAVE work on; a successful
   * LOAD or EXPAND replaces it.
   */
  private static Playlist currentPlaylist;
  /**
   * These are volatile because onStartCommand and onDestroy change them on the main thread while
   * onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistBuilder playlistExpander;
  /**
   * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
   * instance reports cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * setStatus keeps this in step with the persisted copy, and it is sent as the STATUS extra of
   * error and not-loaded broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1621149511_8885d9dacf_PlaylistManager()
  {
    super("Shoutcastradio_1621149511_8885d9dacf_PlaylistManager");
  }
  
  /**
   * A max age of 0 switches off the staleness check in loadPlaylist, so the file is accepted
   * however old it is.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Common prefix of the action and broadcast action strings used by this service, so receivers
   * can match on it.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the persisted status, and returns UNKNOWN if none was ever stored; the stored text must
   * be a PlaylistStatus name, since valueOf throws on anything else.
   */
  private static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences == null) || (!preferences.contains("STATUS"))) {
      return PlaylistStatus.UNKNOWN;
    }
    return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Returns the playlist only when loading succeeds and it is not stale, and only that path sets
   * FRESH and passes the playlist to AudioService. Otherwise it returns null with status STALE,
   * NOT_FOUND or ERROR_LOADING, or leaves the status at LOADING when the loader reports cancelled
   * or failed without throwing.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.playlistLoader != null)
    {
      PlaylistStatus failedStatus;
      try
      {
        // Taken before load, so time spent reading the file does not count toward the age.
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, fileName);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
        {
          // Example: with maxAge 86400000 and savedTime two days before now, age is 172800000,
          // which is over the limit, so the result is STALE.
          long age = now - this.playlistLoader.savedTime;
          // A playlist older than the maximum age, or saved in the future, is stale.
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistLoader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is caught before its superclass IOException, so a missing file
        // gets NOT_FOUND rather than ERROR_LOADING.
        failedStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failedStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failedStatus);
    }
    return playlist;
  }
  
  /**
   * commit blocks until the value is stored, so a static status query made right afterwards sees
   * the new value.
   */
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  /**
   * A null playlist or a null or empty file name gives ERROR_SAVING. Otherwise the status goes
   * SAVING and then SAVED or ERROR_SAVING, and each end result is broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // The saving loader is kept in the shared field, and onDestroy leaves it unmarked while status
    // is SAVING.
    this.playlistLoader = new Playlist.PlaylistLoader(playlist);
    if (this.playlistLoader == null) {
      return;
    }
    try
    {
      this.playlistLoader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }
  
  /**
   * The STATUS extra is whatever status was set just before, so callers set the status first; the
   * file name and id extras are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    // Local broadcasts reach only receivers registered inside this app's process.
    broadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // onHandleIntent relies on this being set, and IntentService calls onCreate before it handles
    // any intent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Nothing is marked during SAVING, so only a pending or running load is marked cancelled here.
    if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && ((playlistLoader.isPending()) || (playlistLoader.isRunning()))) {
      playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
    }
    if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * Runs on the worker thread one intent at a time; a CANCEL intent reaches here too but has no
   * effect.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is set before the file name is checked, so an empty name still goes from LOADING
      // to ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME");
      // If the extra is absent, max age defaults to 86400000 ms, which is 24 hours;
      // createLoadIntent sends 0 instead, which turns the check off.
      long maxAge = intent.getLongExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAge);
      // Cancellation is checked after loading and overrides a loaded playlist, though loadPlaylist
      // has already passed a successful result to AudioService.
      if ((cancelled) || ((playlistLoader != null) && (playlistLoader.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = playlist;
          broadcast.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", fileName);
          broadcast.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcastManager.sendBroadcast(broadcast);
        }
        return;
      }
      // Reached on STALE, NOT_FOUND or ERROR_LOADING, or when the loader failed without throwing,
      // in which case the STATUS extra still reads LOADING.
      Intent broadcast = new Intent();
      broadcast.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS", status.name());
      broadcast.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", fileName);
      broadcastManager.sendBroadcast(broadcast);
      return;
    }
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on whatever playlist LOAD, an earlier EXPAND or setCurrentPlaylist left in
      // the static field.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = source.id;
      boolean saveAfterExpanding = false;
      // All four resource ids default to 0 and go straight to getStringArray, which throws for an
      // id that names no array, so callers must send every one.
      int filesResId = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String saveFileName = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME");
      // A save needs both the flag and a file name that is not the empty string; a missing name
      // still passes this check, and savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(saveFileName)) && (intent.getBooleanExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expanded;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, source.id);
        return;
      }
      else if (source != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The builder keeps the source id and title, and the lines below copy description,
          // image, author and link, so the expanded playlist replaces the source under the same
          // id.
          playlistExpander = new Playlist.PlaylistBuilder(source.id, source.title);
          if (playlistExpander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            playlistExpander.description = source.description;
            playlistExpander.imageUrl = source.imageUrl;
            playlistExpander.author = source.author;
            playlistExpander.link = source.link;
            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expanded = null;
          }
        }
        else
        {
          expanded = null;
        }
      }
      else
      {
        expanded = null;
      }
      // onStartCommand can cancel the expander while tracks are being added, so its flag is
      // checked after build.
      if ((playlistExpander != null) && (playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        // On success AudioService is told first, then the static playlist is replaced and
        // PLAYLIST_EXPANDED is broadcast, and only after that does the optional save run on the
        // expanded playlist.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expanded);
        if (expanded != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expanded;
          broadcast.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
          broadcastManager.sendBroadcast(broadcast);
        }
        if (saveAfterExpanding)
        {
          savePlaylist(expanded, saveFileName);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.SAVE".equals(action))
    {
      // savePlaylist sets SAVING again, or sets ERROR_SAVING when there is no current playlist or
      // file name.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancelling is handled in onStartCommand.
    "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.CANCEL".equals(action);
  }
  
  /**
   * Runs on the main thread as each intent arrives, before IntentService queues it, so CANCEL
   * takes effect while an earlier intent is still being handled; the CANCEL intent is then queued
   * as well.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // The worker thread sees this through the volatile field at its next check in
      // onHandleIntent.
      cancelled = true;
      if (playlistLoader != null) {
        playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
