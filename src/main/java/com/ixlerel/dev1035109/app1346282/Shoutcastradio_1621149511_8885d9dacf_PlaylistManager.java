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

/**
 * Handles LOAD, EXPAND and SAVE one intent at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand, on the main thread, so it can reach a job that is already running.
 * Status is also kept in shared preferences so the static queries work without a service instance.
 */
public class Shoutcastradio_1621149511_8885d9dacf_PlaylistManager
  extends IntentService
{
  /**
   * Static, so the last loaded or expanded playlist outlives the service instance.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
   * onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistBuilder playlistExpander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1621149511_8885d9dacf_PlaylistManager()
  {
    super("Shoutcastradio_1621149511_8885d9dacf_PlaylistManager");
  }
  
  /**
   * Max age 0 turns off the staleness check in loadPlaylist. An intent without this extra gets one
   * day (86,400,000 ms) instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.LOAD", null, paramContext, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the persisted status, so it reflects the last setStatus from any instance. A missing
   * file or key gives UNKNOWN. valueOf throws if the stored name is not a constant.
   */
  private static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager", 0);
    if ((localSharedPreferences == null) || (!localSharedPreferences.contains("STATUS"))) {
      return localPlaylistStatus;
    }
    return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here and as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Returns null when the load is stale, cancelled, failed, missing or unreadable. After a cancel
   * or hasFailed the status stays as the caller left it, which is LOADING.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.playlistLoader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long l = System.currentTimeMillis();
        this.playlistLoader.load(this, paramString);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
        {
          // Example: saved at 1,000 ms, now 90,000,000 ms, max age 86,400,000 ms gives an age of
          // 89,999,000, which is stale. A max age of 0 or less accepts any saved time.
          long age = l - this.playlistLoader.savedTime;
          // A playlist older than the maximum age, or saved in the future, is stale.
          if ((paramLong > 0L) && ((age < 0L) || (age > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.playlistLoader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends the LOADED broadcast.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * commit writes synchronously, so the status is stored before the next step or any getStatus
   * reader runs.
   */
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * The field feeds broadcast extras. The preference feeds the static queries.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast carrying
   * the filename as passed.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader so onDestroy can see it. onDestroy skips cancelling while the status is
    // SAVING.
    this.playlistLoader = new Playlist.PlaylistLoader(paramPlaylist);
    if (this.playlistLoader == null) {
      return;
    }
    try
    {
      this.playlistLoader.save(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  /**
   * Always carries the current status name. The filename and playlist id are added only when
   * non-null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    // LocalBroadcastManager delivers only to receivers in this process.
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any broadcast. onHandleIntent only ever runs after onCreate.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish. Only loading or expanding work is cancelled here.
    if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && ((playlistLoader.isPending()) || (playlistLoader.isRunning()))) {
      playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
    }
    if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str1 = paramIntent.getAction();
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.LOAD".equals(str1))
    {
      setStatus(PlaylistStatus.LOADING);
      String str2 = paramIntent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME");
      long l = paramIntent.getLongExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str2 == null) || ("".equals(str2)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str2, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(str2, l);
      // Checked after the load, so a cancel overrides any result or status loadPlaylist produced.
      if ((cancelled) || ((playlistLoader != null) && (playlistLoader.isCancelled())) || ((playlistExpander != null) && (playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str2, null);
        return;
      }
      if (localPlaylist != null)
      {
        if (localPlaylist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Set before the broadcast, so receivers calling getCurrentPlaylist see the new
          // playlist.
          currentPlaylist = localPlaylist;
          localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", str2);
          localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
          broadcastManager.sendBroadcast(localIntent);
        }
        return;
      }
      // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
      // if the loader failed without an exception.
      Intent localIntent = new Intent();
      localIntent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS", status.name());
      localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", str2);
      broadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.EXPAND".equals(str1))
    {
      // Builds a new playlist from four string-array resources named in extras. It keeps the id,
      // title and metadata of currentPlaylist.
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = currentPlaylist;
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str2 = localPlaylist1.id;
      int n = 0;
      // Missing ids default to 0. getStringArray throws Resources.NotFoundException for an id that
      // does not exist.
      int i = paramIntent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str3 = paramIntent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME");
      // A null filename passes this check; savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(str3)) && (paramIntent.getBooleanExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        n = 1;
      }
      Playlist localPlaylist2;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        localPlaylist2 = null;
        return;
      }
      else if (localPlaylist1 != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          playlistExpander = new Playlist.PlaylistBuilder(localPlaylist1.id, localPlaylist1.title);
          if (playlistExpander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            Playlist.PlaylistBuilder localBuilder = playlistExpander;
            localBuilder.description = localPlaylist1.description;
            localBuilder.imageUrl = localPlaylist1.imageUrl;
            localBuilder.author = localPlaylist1.author;
            localBuilder.link = localPlaylist1.link;
            localPlaylist2 = localBuilder.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
          else
          {
            localPlaylist2 = null;
          }
        }
        else
        {
          localPlaylist2 = null;
        }
      }
      else
      {
        localPlaylist2 = null;
      }
      if ((playlistExpander != null) && (playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      if (localPlaylist2 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(localPlaylist2);
        if (localPlaylist2 != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Replaced before the broadcast and before the optional save, so a later SAVE writes the
          // expanded playlist.
          currentPlaylist = localPlaylist2;
          localIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
          broadcastManager.sendBroadcast(localIntent);
        }
        if (n != 0)
        {
          savePlaylist(localPlaylist2, str3);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str2);
      }
      return;
    }
    if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.SAVE".equals(str1))
    {
      setStatus(PlaylistStatus.SAVING);
      // savePlaylist sets the final status, either SAVED or ERROR_SAVING.
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancelling is handled in onStartCommand.
    "com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.CANCEL".equals(str1);
  }
  
  /**
   * Runs on the main thread before the intent is queued. The cancelled flag is never reset, so
   * later LOAD or EXPAND intents on this instance report cancellation.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      cancelled = true;
      if (playlistLoader != null) {
        playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // CANCEL is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
