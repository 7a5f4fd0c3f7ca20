/*
 * Keeps an in-memory map of audio items keyed by URL, one map per named cache file, and drives
 * separate worker services that download, load, save and update those maps. Work arrives through
 * onStartCommand actions or direct calls on the bound service. Each job is an Intent to another
 * service, and the outcome comes back as a local broadcast caught by one of four inner receivers
 * registered in onCreate. Those receivers update item status in the current map, track queued URLs
 * and a pending-download count that holds the foreground notification, and re-broadcast results
 * under this service's own action names. Every status change stamps lastChangeTime, and a save is
 * due whenever that is later than lastSaveTime.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.ixlerel.dev1035109.app1346282.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheManager {

	/**
	 * Actions handled by onStartCommand. The ACTION_START branch does no work, so sending it only
	 * starts the service.
	 */
	public static final String ACTION_START = "com.ixlerel.dev1035109.app1346282.AudioCache.action.START";
	public static final String ACTION_SET_ITEM = "com.ixlerel.dev1035109.app1346282.AudioCache.action.SET_ITEM";
	public static final String ACTION_DELETE = "com.ixlerel.dev1035109.app1346282.AudioCache.action.DELETE";
	public static final String ACTION_DOWNLOAD = "com.ixlerel.dev1035109.app1346282.AudioCache.action.DOWNLOAD";
	public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev1035109.app1346282.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev1035109.app1346282.AudioCache.action.LOAD_CACHE";
	/**
	 * Outgoing broadcasts, all sent on the LocalBroadcastManager with CATEGORY_DEFAULT added, so a
	 * receiver's filter must include that category to match.
	 */
	public static final String BROADCAST_STATUS_CHANGE = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_DELETED = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_SAVED = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev1035109.app1346282.AudioCache.broadcast.ERROR";

	/**
	 * Extra keys. The receivers below read these same keys from the worker broadcasts, so senders
	 * and readers must agree on the exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev1035109.app1346282.extra.FILENAME";
	private static final String EXTRA_FILE = "com.ixlerel.dev1035109.app1346282.extra.FILE";
	private static final String EXTRA_STATUS = "com.ixlerel.dev1035109.app1346282.extra.STATUS";
	private static final String EXTRA_FROM_URI = "com.ixlerel.dev1035109.app1346282.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.ixlerel.dev1035109.app1346282.extra.TO_PATH";
	private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev1035109.app1346282.extra.ERROR_MESSAGE";
	private static final String EXTRA_ONLY_IF_CHANGED = "com.ixlerel.dev1035109.app1346282.extra.ONLY_IF_CHANGED";
	private static final String EXTRA_OVERWRITE = "com.ixlerel.dev1035109.app1346282.extra.OVERWRITE";
	private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY_INTENT";
	private static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev1035109.app1346282.extra.ACCEPT_HEADER";
	private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev1035109.app1346282.extra.AUDIO_CACHE_FILENAME";
	private static final String EXTRA_TIMESTAMP = "com.ixlerel.dev1035109.app1346282.extra.TIMESTAMP";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev1035109.app1346282.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev1035109.app1346282.extra.MERGE_AND_DELETE";
	private static final String EXTRA_KEY = "com.ixlerel.dev1035109.app1346282.extra.KEY";
	private static final String EXTRA_PATH = "com.ixlerel.dev1035109.app1346282.extra.PATH";
	private static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev1035109.app1346282.extra.PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev1035109.app1346282.extra.TOTAL_BYTES";

	/**
	 * Used both for the Android O notification channel and for the notification builder, so the
	 * two stay linked.
	 */
	private static final String CHANNEL_ID = "audio_cache";

	/**
	 * Maps each cache filename to its AudioCacheMap and is created lazily in putCache. Being
	 * static, it outlives any single service instance. startSaving registers a map here before
	 * starting the saver, and loader results are looked up here with getCache.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;
	LocalBroadcastManager broadcastManager;
	/**
	 * URLs with a download in flight. It is reset to null whenever it becomes empty, so every
	 * reader checks for null first.
	 */
	private Set<String> queuedUrls;
	/**
	 * Incremented once per startDownload that reaches the downloader. Each finished, cancelled or
	 * failed download that counts as queued decrements it. It is clamped at zero, and reaching
	 * zero triggers saveIfChanged and stopForeground.
	 */
	private int pendingDownloads;
	/**
	 * Name of the cache file whose map is held in cache. An empty value means no file has been
	 * selected, and the SAVE and LOAD actions then need an explicit filename.
	 */
	private String currentFile = "";
	/**
	 * A filename waiting to be loaded. The saver receiver loads it after a save ends, and
	 * startLoading clears it once a load for it starts.
	 */
	private String pendingFile = "";
	/**
	 * File the loader service is working on, used to drop duplicate startLoading calls and to
	 * ignore results for other files. It stays null until onCreate registers the loader receiver,
	 * and is reset to "" when a load ends.
	 */
	private String loadingFile;
	/**
	 * File the saver service is writing. startSaving refuses a second save of the same name, and
	 * only saver results for this name are acted on.
	 */
	private String savingFile;
	/**
	 * With lastSaveTime, this decides hasUnsavedChanges. For example, a change at 1000 after a
	 * save at 900 means unsaved.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	/**
	 * Turns delete results reported by AudioCacheMap into a DELETED broadcast on success or an
	 * ERROR broadcast carrying the path on failure.
	 */
	private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
		@Override
		public final void onDeleteResult(final String key, final String path,
				final boolean result) {
			if (result) {
				broadcastDeleted(key, path);
			} else {
				broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
			}
		}
	};
	/**
	 * Initial map. onCreate replaces it only if it is null or EMPTY, and it gets no status
	 * listener until onCreate attaches one.
	 */
	private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
	/**
	 * Every status change from the current map stamps lastChangeTime, which makes a later save
	 * due. It then broadcasts STATUS_CHANGE with the status name and URL, and forwards the change
	 * to the optional listener field when that field is set.
	 */
	private CacheListener statusListener = new CacheListener() {
		@Override
		public final void onStatusChanged(final String url, final CacheStatus newStatus) {
			lastChangeTime = System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setAction(BROADCAST_STATUS_CHANGE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, newStatus.name());
			intent.putExtra(EXTRA_FILE, url);
			broadcastManager.sendBroadcast(intent);
			if (listener != null) {
				listener.onStatusChanged(url, newStatus);
			}
		}
	};
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	private CacheListener listener;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new LocalBinder over this same service instance.
		return new LocalBinder<>(this);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true asks the system to call onRebind, rather than onBind, when clients bind
		// again after all have unbound.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26, and a notification posted there without
		// one is not shown.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);
			// Configure the notification channel.
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
		}
		// The listener is attached here rather than at field initialisation, so status changes
		// start reaching broadcasts only once broadcastManager exists.
		cache.listener = statusListener;
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver,
						intentFilter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				broadcastManager.registerReceiver(saverReceiver,
						intentFilter);
				// Starting from "" means the duplicate check in startSaving never matches a real
				// filename before the first save.
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				broadcastManager.registerReceiver(loaderReceiver,
						intentFilter);
				loadingFile = "";
			}
		}
		if (updaterReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.SAVED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.CANCELLED");
			intentFilter.addAction(
					"com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				broadcastManager.registerReceiver(updaterReceiver,
						intentFilter);
			}
		}
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Dispatches on the intent action. The SAVE and LOAD branches fall back to currentFile when
	 * the filename extra is missing or empty. For example, SAVE_CACHE with no filename while
	 * currentFile is "a" saves "a".
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		final String action = intent.getAction();
		if (action.equals(ACTION_START)) {
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if ((filename == null || filename.length() == 0) &&
					currentFile != null && currentFile.length() > 0) {
				filename = currentFile;
			}
			boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
			// With ONLY_IF_CHANGED set, the save runs only when lastChangeTime is later than
			// lastSaveTime. Without it, the save always runs.
			if (!onlyIfChanged || hasUnsavedChanges()) {
				saveCache(filename);
			}
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if ((filename == null || filename.length() == 0) &&
					currentFile != null && currentFile.length() > 0) {
				filename = currentFile;
			}
			startLoading(filename);
		} else if (action.equals(ACTION_SET_ITEM)) {
		} else if (action.equals(ACTION_DOWNLOAD)) {
			// The OVERWRITE extra is passed as ignoreCache, which forces a new download even when
			// the item is already cached.
			startDownload(intent.getStringExtra(EXTRA_FROM_URI),
					intent.getBooleanExtra(EXTRA_OVERWRITE, false),
					intent.getBooleanExtra(EXTRA_AUTOPLAY, false),
					intent.<PendingIntent>getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
		} else if (action.equals(ACTION_DELETE)) {
			deleteItem(intent.getStringExtra(EXTRA_FROM_URI));
		}
		// The system will not restart this service after killing it unless another start command
		// arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(
					downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver(
					saverReceiver);
			saverReceiver = null;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver(
					loaderReceiver);
			loaderReceiver = null;
			loadingFile = "";
		}
		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(
					updaterReceiver);
			updaterReceiver = null;
		}
		saveIfChanged();
		// The map may still be held in the static cacheMaps, so its callbacks are detached to stop
		// it calling into this destroyed service.
		if (cache != null) {
			cache.listener = null;
			cache.deleteCallback = null;
		}
		cache = null;
		super.onDestroy();
	}

	/**
	 * Returns true when the URL is already queued, already present on disk, or newly sent to the
	 * downloader. It returns false when there is no map, the URL is empty, or the device is
	 * offline. A queued URL returns true at once without any checks.
	 */
	public final boolean startDownload(final String url, final boolean ignoreCache,
			final boolean doAutoplay, final PendingIntent autoplayIntent) {
		if (!isQueued(url)) {
			if (cache == null || url == null || url.length() <= 0) {
				return false;
			}
			// A cached entry counts only if its file still exists on disk. A missing file falls
			// through to a fresh download under the same URL.
			if (!ignoreCache && cache.containsItem(url)) {
				final String path = cache.getPath(url);
				if (new File(path).exists()) {
					cache.setStatus(url, CacheStatus.READY);
					broadcastAlreadyCached(url, path);
					return true;
				}
			}
			if (!Connectivity.isOnline()) {
				return false;
			}
			// The foreground notification is raised before the downloader starts, and every call
			// here adds one to pendingDownloads through showForegroundNotification.
			Notification notification = getNotificationBuilder()
					.setContentText("")
					.build();
			showForegroundNotification(notification);
			// Setting QUEUED fires statusListener, which broadcasts the change and marks the map
			// as changed.
			cache.setStatus(url, CacheStatus.QUEUED);
			File f = new File(cache.getDirectory());
			f.mkdirs();
			// The generated path is stored on the item, and the intent carries cache.getPath(url),
			// read back after setPath, rather than subPath itself.
			String subPath = cache.generatePath(url);
			cache.setPath(url, subPath);
			Intent i = new Intent(this, FileDownloader.class);
			i.putExtra(EXTRA_FROM_URI, url);
			i.putExtra(EXTRA_TO_PATH, cache.getPath(url));
			i.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
			i.putExtra(EXTRA_AUTOPLAY, doAutoplay);
			// The filename of the cache that is current at request time travels with the job. The
			// downloader receiver compares it with currentFile when the result arrives, to tell
			// whether the result belongs to the map now in use.
			i.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
			i.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
			if (autoplayIntent != null) {
				i.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
			}
			// The downloader is always told not to overwrite, whatever ignoreCache was.
			i.putExtra(EXTRA_OVERWRITE, false);
			ArrayList<String> unacceptableTypes = new ArrayList<>();
			unacceptableTypes.add("text/html");
			i.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableTypes);
			startService(i);
			// The URL is marked only after the service start is requested, so isQueued guards
			// later calls for the same URL.
			markQueued(url);
			return true;
		}
		return true;
	}

	public final void setItemSize(final String url, final int sizeInKb) {
		if (cache != null) {
			cache.setSize(url, sizeInKb);
		}
	}

	/**
	 * Only a URL in QUEUED or DOWNLOADING status is cancelled. This only sends CANCEL to the
	 * downloader; the status and counter change when the downloader's CANCELLED broadcast reaches
	 * FileDownloaderReceiver.
	 */
	public final void cancelDownload(final String url) {
		if (cache == null || url == null || url.length() <= 0) {
			return;
		}
		CacheStatus status = cache.getStatus(url);
		if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING) {
			return;
		}
		Intent i = new Intent("com.ixlerel.dev1035109.app1346282.FileDownloader.action.CANCEL", null,
				getApplicationContext(), FileDownloader.class);
		i.putExtra(EXTRA_FROM_URI, url);
		i.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
		i.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
		startService(i);
	}

	public final void setItemStatusAndSize(final String url, final int sizeInKb,
			final CacheStatus status) {
		if (cache != null) {
			cache.setStatusAndSize(url, sizeInKb, status);
		}
	}

	/**
	 * Plain download that uses the cache, with no autoplay.
	 */
	public final boolean download(final String url) {
		return startDownload(url, false, false, null);
	}

	public final void setItemStatus(final String url,
			final CacheStatus status) {
		if (cache != null) {
			cache.setStatus(url, status);
		}
	}

	/**
	 * Returns false when there is no map, the URL is empty, the device is offline or the URL is
	 * not in the map. It returns true otherwise, including when the item has no path and there is
	 * nothing to delete.
	 */
	public final boolean deleteItem(final String url) {
		if (cache == null || url == null || url.length() <= 0) {
			return false;
		}
		if (!Connectivity.isOnline()) {
			return false;
		}
		if (!cache.containsItem(url)) {
			return false;
		}
		final String path = cache.getPath(url);
		if (path == null || path.length() <= 0) {
			return true;
		}
		File file = new File(path);
		// An existing file is deleted asynchronously. Only on success are the item's flag cleared
		// and its status reset to READY, followed by a DELETED broadcast. A failure leaves the
		// item unchanged and broadcasts an error.
		if (file.exists()) {
			// The map is held here, since onDestroy drops the cache before a delete may finish.
			final AudioCacheMap map = cache;
			new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
				@Override
				public final void onDeleted(final boolean result) {
					if (result) {
						map.setFlag(url, false);
						map.setStatus(url, CacheStatus.READY);
						broadcastDeleted(url, path);
					} else {
						broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
					}
				}
			}).execute(path);
		} else {
			// The file is already gone, so the item is reset at once and no DELETED broadcast is
			// sent.
			cache.setFlag(url, false);
			cache.setStatus(url, CacheStatus.READY);
		}
		return true;
	}

	/**
	 * This and the accessors below return an empty value, such as CacheItem.empty(), false or "",
	 * once cache is null after onDestroy.
	 */
	public final CacheItem getItem(final String key) {
		if (cache != null) {
			return cache.getItem(key);
		}
		return CacheItem.empty();
	}

	public final boolean hasItem(final String key) {
		if (cache != null) {
			return cache.hasItem(key);
		}
		return false;
	}

	public final boolean containsItem(final String key) {
		if (cache != null) {
			return cache.containsItem(key);
		}
		return false;
	}

	public final String getItemPath(final String key) {
		if (cache != null) {
			return cache.getPath(key);
		}
		return "";
	}

	public final String getItemName(final String key) {
		if (cache != null) {
			return cache.getName(key);
		}
		return "";
	}

	public final void setItemFlag(final String key, final boolean flag) {
		if (cache != null) {
			cache.setFlag(key, flag);
		}
	}

	public final String getCachePath() {
		if (cache != null) {
			return cache.getDirectory();
		}
		return "";
	}

	/**
	 * Every call counts one more pending download. Repeated startForeground calls with the same id
	 * update the single notification instead of adding more.
	 */
	private void showForegroundNotification(final Notification notification) {
		pendingDownloads++;
		startForeground(R.id.audio_download_notification, notification);
	}

	final void broadcastDownloaded(final String url, final String path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(final String url, final String path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastAlreadyCached(final String url, final String path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ALREADY_IN_CACHE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, url);
		intent.putExtra(EXTRA_TO_PATH, path);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Cancelled results carry only the cache filename.
	 */
	final void broadcastCancelled(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Error without a message. EXTRA_FILE is set to "" so receivers always find that extra
	 * present.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(final String file, final String error) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, error);
		intent.putExtra(EXTRA_FILE, file);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Capacity argument passed to every new AudioCacheMap created here.
	 */
	static int defaultCacheSize() {
		return 1024;
	}

	final boolean isQueued(final String url) {
		return queuedUrls != null && url != null && queuedUrls.contains(url);
	}

	/**
	 * An empty or null filename is ignored, and a null map removes the entry for that name.
	 */
	public static void putCache(final String filename, final AudioCacheMap cache) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		if (cacheMaps == null) {
			cacheMaps = new ConcurrentHashMap<>();
		}
		if (cacheMaps != null) {
			if (cache != null) {
				cacheMaps.put(filename, cache);
			} else {
				cacheMaps.remove(filename);
			}
		}
	}

	/**
	 * Returns null for an empty name, for a name with no registered map, and before any putCache
	 * call has created the map.
	 */
	public static AudioCacheMap getCache(final String filename) {
		if (filename == null || filename.length() <= 0) {
			return null;
		}
		if (cacheMaps == null) {
			return null;
		}
		return cacheMaps.get(filename);
	}

	/**
	 * Persists "notfound_" plus the filename as true in the private "AudioCacheService"
	 * preferences, which mergeAndDeleteCache reads so it never asks the loader for that file
	 * again. apply writes in the background.
	 */
	private static void markNotFound(final Context ctx, final String filename) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		final SharedPreferences sp = ctx.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
		if (sp == null) {
			return;
		}
		final SharedPreferences.Editor editor = sp.edit();
		if (editor != null) {
			editor.putBoolean("notfound_" + filename, true);
			editor.apply();
		}
	}

	/**
	 * The set is created lazily. Adding a URL that is already queued changes nothing.
	 */
	private void markQueued(final String url) {
		if (queuedUrls == null) {
			queuedUrls = new ArraySet<>();
		}
		queuedUrls.add(url);
	}

	/**
	 * A second request for the file already loading is dropped. loadingFile is set before the
	 * service start, so the loader's results can be matched by name.
	 */
	final void startLoading(final String filename) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		if (filename.equals(loadingFile)) {
			return;
		}
		Intent i = new Intent(this, AudioCacheLoader.class);
		i.putExtra(EXTRA_FILENAME, filename);
		loadingFile = filename;
		startService(i);
		if (filename.equals(pendingFile)) {
			pendingFile = "";
		}
	}

	/**
	 * When no map is registered under filename, a fresh map is created, registered and wired to
	 * this service, and a load from storage is started to fill it. Otherwise the registered map is
	 * reused with its callbacks rewired, optionally absorbing the map in use. Either way
	 * currentFile becomes filename. For example, switching to "b" with nothing registered for it
	 * leaves an empty map for "b" until the loader reports LOADED.
	 */
	private void selectCache(final String filename,
			final boolean mergeWithCurrent) {
		AudioCacheMap cm = getCache(filename);
		if (cm == null) {
			cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
			cache.listener = statusListener;
			putCache(filename, cache);
			startLoading(filename);
		} else {
			cm.deleteCallback = deleteCallback;
			cm.listener = statusListener;
			// mergeFrom is skipped when both refer to the same map, so a map is never merged into
			// itself.
			if (mergeWithCurrent && cache != null && cm != cache) {
				cm.mergeFrom(cache);
			}
			cache = cm;
		}
		currentFile = filename;
	}

	/**
	 * Asks the loader to read filename in merge-and-delete mode. Files marked not found in
	 * preferences and the current file are skipped. filename must not be null, because its length
	 * is read before any check.
	 */
	public final void mergeAndDeleteCache(final String filename) {
		if (filename.length() <= 0) {
			return;
		}
		boolean notFound = false;
		if (filename.length() > 0) {
			final SharedPreferences sp = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (sp != null) {
				notFound = sp.getBoolean("notfound_" + filename, false);
			}
		}
		if (!notFound && !filename.equals(currentFile)) {
			Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_MERGE_AND_DELETE, true);
			startService(i);
		}
	}

	/**
	 * The first selection, when currentFile is empty, merges the map in use into the selected one,
	 * so items added before any file was chosen are kept. A later switch registers and saves the
	 * old map under its own name first, then selects the new one without merging. When cache is
	 * null, the new file is selected without merging or saving.
	 */
	public final void setCurrentFile(final String filename) {
		if (filename.length() <= 0) {
			return;
		}
		if (cache != null) {
			if (filename.equals(currentFile)) {
				return;
			}
			if (currentFile == null || currentFile.length() <= 0) {
				selectCache(filename, true);
				return;
			}
			putCache(currentFile, cache);
			saveCache(currentFile);
		}
		selectCache(filename, false);
	}

	/**
	 * Handles loader results: normal loads for the current file, merge-and-delete loads of other
	 * files, cancellation, missing files and errors.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename == null || filename.length() <= 0) {
					return;
				}
				boolean merge = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
				// Merge mode folds the current map into the loaded map of the other file. That
				// combined map then becomes the current map and is registered under currentFile.
				// The other file's storage, its cacheMaps entry and any future merge of it are
				// then removed.
				if (merge) {
					if (filename == null || filename.length() <= 0 || filename.equals(currentFile)) {
						return;
					}
					AudioCacheMap cm = getCache(filename);
					if (cm == null) {
						return;
					}
					if (cm != null) {
						cm.deleteCallback = deleteCallback;
						cm.listener = statusListener;
						if (cm != cache && cache != null) {
							cm.mergeFrom(cache);
						}
						cache = cm;
						putCache(currentFile, cache);
					}
					// getFileStreamPath resolves the name inside the app's private files
					// directory. The delete result is ignored.
					File f = getFileStreamPath(filename);
					String path = f.getAbsolutePath();
					if (f.exists()) {
						new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
							@Override
							public void onDeleted(boolean result) { }
						}).execute(path);
					}
					// Marking the file as not found makes later mergeAndDeleteCache calls skip the
					// file that was just deleted.
					markNotFound(AudioCacheService.this, filename);
					if (filename != null && filename.length() > 0) {
						if (cacheMaps != null) {
							cacheMaps.remove(filename);
						}
					}
					lastChangeTime = System.currentTimeMillis();
					broadcastLoaded(filename);
				} else {
					// A normal load is applied only if its file is still current, and loads for
					// files switched away from are ignored. selectCache finds the map registered
					// under filename and merges the interim map into it. If none is registered, it
					// creates an empty map and starts another load.
					if (filename.equals(currentFile)) {
						selectCache(filename, true);
						if (filename.equals(pendingFile)) {
							pendingFile = "";
						}
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(filename);
						loadingFile = "";
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only a cancellation of the file currently loading is reported.
				if (filename != null && filename.equals(loadingFile)) {
					broadcastCancelled(filename);
					loadingFile = "";
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean merge = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
				// In merge mode a missing file is only recorded, so it is not requested again, and
				// nothing is broadcast.
				if (merge) {
					markNotFound(AudioCacheService.this, filename);
					return;
				}
				if (filename != null && filename.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean merge = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
				// Errors in merge mode are dropped without a broadcast.
				if (merge) {
					return;
				}
				if (filename != null && filename.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			}
		}
	}

	/**
	 * Handles results of the updater service, which records downloads that belong to a cache file
	 * other than the current one. A SAVED result is treated as a completed download.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				final String url = intent.getStringExtra(EXTRA_KEY);
				if (url != null && url.length() > 0) {
					String path = intent.getStringExtra(EXTRA_PATH);
					boolean doAutoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
					if (doAutoplay) {
						PendingIntent autoplayIntent = intent.<PendingIntent>getParcelableExtra(
								EXTRA_AUTOPLAY_INTENT);
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ce) {
								// The autoplay target is gone; nothing to start.
							}
						}
					}
					// Only a download that counts as queued releases a slot of pendingDownloads.
					// Either way, DOWNLOADED is broadcast with the stored path.
					boolean queued = isQueued(url);
					if (queued) {
						if (queuedUrls != null) {
							queuedUrls.remove(url);
							if (queuedUrls.isEmpty()) {
								queuedUrls = null;
							}
						}
						broadcastDownloaded(url, path);
						pendingDownloads--;
						// The last pending download saves any changes and removes the foreground
						// notification, dropping the notification as well.
						if (pendingDownloads <= 0) {
							pendingDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else {
						broadcastDownloaded(url, path);
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				final String url = intent.getStringExtra(EXTRA_KEY);
				boolean queued = false;
				if (url != null && url.length() > 0) {
					queued = isQueued(url);
				}
				if (queued) {
					if (queuedUrls != null) {
						queuedUrls.remove(url);
						if (queuedUrls.isEmpty()) {
							queuedUrls = null;
						}
					}
					pendingDownloads--;
					if (pendingDownloads <= 0) {
						pendingDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				final String url = intent.getStringExtra(EXTRA_KEY);
				boolean queued = false;
				if (url != null && url.length() > 0) {
					queued = isQueued(url);
				}
				if (queued) {
					if (queuedUrls != null) {
						queuedUrls.remove(url);
						if (queuedUrls.isEmpty()) {
							queuedUrls = null;
						}
					}
					pendingDownloads--;
					if (pendingDownloads <= 0) {
						pendingDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			}
		}
	}

	/**
	 * Handles downloader broadcasts. isCurrentCache compares the cache filename sent with the
	 * request to currentFile at the moment the broadcast arrives.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			boolean queued = false;
			String action = intent.getAction();
			String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
			boolean isCurrentCache = cacheFilename != null && cacheFilename.equals(currentFile);
			if ("com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				if (url == null || url.length() <= 0) {
					return;
				}
				// A result for another cache is applied to the current map only if that map
				// already holds the URL. The same check guards PROGRESS, CANCELLED and ERROR
				// below.
				if (!isCurrentCache && !cache.hasItem(url)) {
					return;
				}
				String path = intent.getStringExtra(EXTRA_TO_PATH);
				cache.setStatus(url, CacheStatus.DOWNLOADING);
				// DOWNLOADING adds the URL to queuedUrls again, so the later DOWNLOADED, CANCELLED
				// or ERROR finds it queued.
				markQueued(url);
				Intent downloading = new Intent();
				downloading.setAction(BROADCAST_DOWNLOADING);
				downloading.addCategory(Intent.CATEGORY_DEFAULT);
				downloading.putExtra(EXTRA_FROM_URI, url);
				downloading.putExtra(EXTRA_TO_PATH, path);
				broadcastManager.sendBroadcast(downloading);
			}
			// This is a separate if rather than else if, but the actions differ, so at most one of
			// the two branches matches.
			if ("com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				if (url == null || url.length() <= 0) {
					return;
				}
				String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
				if (isCurrentCache || cache.hasItem(url)) {
					String path = intent.getStringExtra(EXTRA_TO_PATH);
					// Sets the item's flag and DOWNLOADED status, both of which deleteItem later
					// resets.
					cache.setFlag(url, true);
					cache.setStatus(url, CacheStatus.DOWNLOADED);
					boolean doAutoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
					if (doAutoplay) {
						PendingIntent autoplayIntent = intent.<PendingIntent>getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ce) {
								// The autoplay target is gone; nothing to start.
							}
						}
					}
					queued = isQueued(url);
					// The pending count drops only for results that belong to the current cache or
					// were queued, so unrelated results do not end the foreground state early.
					boolean notify = isCurrentCache || queued;
					if (queuedUrls != null) {
						queuedUrls.remove(url);
						if (queuedUrls.isEmpty()) {
							queuedUrls = null;
						}
					}
					broadcastDownloaded(url, path);
					if (notify) {
						pendingDownloads--;
						if (pendingDownloads <= 0) {
							pendingDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				// A download for another cache file is recorded through the updater service.
				if (!isCurrentCache && filename != null && filename.length() > 0) {
					String path = intent.getStringExtra(EXTRA_TO_PATH);
					boolean canContinue = true;
					if (filename == null || filename.isEmpty()) {
						canContinue = false;
					}
					if (canContinue && (url == null || url.isEmpty())) {
						canContinue = false;
					}
					if (canContinue && (path == null || path.isEmpty())) {
						canContinue = false;
					}
					if (canContinue) {
						Intent i = new Intent("com.ixlerel.dev1035109.app1346282.AudioCacheUpdater.action.SET_DOWNLOADED",
								null, getApplicationContext(),
								AudioCacheUpdater.class);
						if (intent != null) {
							// All downloader extras are forwarded to the updater, then the
							// filename, key and path are set explicitly. The updater receiver
							// reads these back as EXTRA_KEY and EXTRA_PATH.
							i.putExtras(intent.getExtras());
						}
						i.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
						i.putExtra(EXTRA_KEY, url);
						i.putExtra(EXTRA_PATH, path);
						// From Android O, a service started from the background must be started
						// this way and must then call startForeground promptly.
						ContextCompat.startForegroundService(AudioCacheService.this, i);
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				if (url == null || url.length() <= 0) {
					return;
				}
				if (!isCurrentCache && !cache.hasItem(url)) {
					return;
				}
				long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
				long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
				String path = intent.getStringExtra(EXTRA_TO_PATH);
				String fileTitle = "";
				if (path != null) {
					// Shows the last path segment, trying '/' first and then '\\'. For example,
					// "/x/cache/abc.mp3" gives "abc.mp3", and a path without a separator is shown
					// whole.
					int slash = path.lastIndexOf('/');
					if (slash < 0) {
						slash = path.lastIndexOf('\\');
					}
					if (slash >= 0) {
						fileTitle = path.substring(slash + 1);
					} else {
						fileTitle = path;
					}
				}
				// The byte counts are cast to int for setProgress. Notifying with the foreground
				// id updates the foreground notification in place.
				Notification notification = getNotificationBuilder()
						.setContentText(fileTitle)
						.setProgress((int) total, (int) progress, false)
						.build();
				notificationManager.notify(R.id.audio_download_notification, notification);
			} else if ("com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				if (url == null || url.length() <= 0) {
					return;
				}
				if (!isCurrentCache && !cache.hasItem(url)) {
					return;
				}
				cache.setStatus(url, CacheStatus.CANCELLED);
				// A cancel for the current cache releases a pending slot even when the URL is not
				// in queuedUrls.
				queued = isCurrentCache || isQueued(url);
				if (queued) {
					if (queuedUrls != null) {
						queuedUrls.remove(url);
						if (queuedUrls.isEmpty()) {
							queuedUrls = null;
						}
					}
					pendingDownloads--;
					if (pendingDownloads <= 0) {
						pendingDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.FileDownloader.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra(EXTRA_FROM_URI);
				if (url == null || url.length() <= 0) {
					return;
				}
				if (!isCurrentCache && !cache.hasItem(url)) {
					return;
				}
				cache.setStatus(url, CacheStatus.ERROR);
				String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
				// The downloader's message is passed on when present. Otherwise a generic error
				// with an empty file is broadcast.
				if (error != null && error.length() > 0) {
					Intent msg = new Intent();
					msg.setAction(BROADCAST_ERROR);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					msg.putExtra(EXTRA_ERROR_MESSAGE, error);
					msg.putExtra(EXTRA_FILE, url);
					broadcastManager.sendBroadcast(msg);
				} else {
					broadcastError();
				}
				queued = isCurrentCache || isQueued(url);
				if (queued) {
					if (queuedUrls != null) {
						queuedUrls.remove(url);
						if (queuedUrls.isEmpty()) {
							queuedUrls = null;
						}
					}
					pendingDownloads--;
					if (pendingDownloads <= 0) {
						pendingDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			}
		}
	}

	/**
	 * Handles saver results only for the file in savingFile, and after any result starts the load
	 * that was waiting in pendingFile.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename != null && filename.equals(savingFile)) {
					// Recording the save time makes hasUnsavedChanges false until the next status
					// change.
					lastSaveTime = System.currentTimeMillis();
					Intent i = new Intent();
					i.setAction(BROADCAST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename != null && filename.equals(savingFile)) {
					broadcastCancelled(filename);
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename != null && filename.equals(savingFile)) {
					broadcastError();
					savingFile = "";
					if (pendingFile != null && pendingFile.length() > 0) {
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Saves the current file only when a status change happened after the last completed save.
	 */
	private void saveIfChanged() {
		boolean hasChanges = hasUnsavedChanges();
		if (hasChanges) {
			long timestamp = System.currentTimeMillis();
			startSaving(currentFile, cache);
		}
	}

	private void saveCache(final String filename) {
		startSaving(filename, cache);
	}

	/**
	 * Does nothing for an empty name, a null map or a save of the same file already running. The
	 * map is registered under filename in cacheMaps before the saver starts, and only the filename
	 * travels in the intent. savingFile holds a single name, so starting a save of another file
	 * replaces it.
	 */
	private void startSaving(final String filename, final AudioCacheMap cache) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		if (cache == null) {
			return;
		}
		if (filename.equals(savingFile)) {
			return;
		}
		Intent i = new Intent(AudioCacheService.this, AudioCacheSaver.class);
		putCache(filename, cache);
		i.putExtra(EXTRA_FILENAME, filename);
		savingFile = filename;
		ContextCompat.startForegroundService(AudioCacheService.this, i);
	}

	private boolean hasUnsavedChanges() {
		// Both times start at zero, so nothing counts as unsaved until a status change or a loader
		// result stamps lastChangeTime.
		return lastChangeTime > lastSaveTime;
	}

	/**
	 * The builder is built once and reused for every download notification. setOnlyAlertOnce keeps
	 * repeated progress updates from alerting again, and setOngoing stops the user from swiping
	 * the notification away.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}
}
