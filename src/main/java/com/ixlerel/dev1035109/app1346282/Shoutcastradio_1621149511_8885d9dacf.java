/*
 * This activity lists radio tracks, taken either from bundled resource arrays or from a saved JSON
 * playlist, and drives playback by sending intents to a bound AudioService. onStart binds the
 * audio and audio cache services and registers three local broadcast receivers; onStop saves state
 * and undoes all of it, so the activity reacts to the player only while it is visible. Loading,
 * expanding and saving the playlist run in the playlist manager service, and
 * PlaylistManagerReceiver gets the results, swaps in the new playlist and syncs it into the
 * player. AudioServiceReceiver turns player state broadcasts into button, time and title updates.
 * Each row's context menu offers track info, which is fetched by async tasks and shown in managed
 * dialogs, plus sound settings gated by permissions, sharing and cache actions.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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
 * The activity is its own click listener and serves as the list adapter's item-click and
 * context-menu listener; refreshList hands it to the adapter in both roles.
 */
public class Shoutcastradio_1621149511_8885d9dacf extends AndromoActivity
		implements 
		View.OnClickListener,
		AudioListAdapter.ItemClickListener,
		AudioListAdapter.ContextMenuListener
{
	private static boolean DEBUG_FLAG = true;
	
	/**
	 * A single static helper is shared by every instance of this activity; isParentReachable is
	 * the only method that uses it.
	 */
	private static final AndromoActivity.ActivityHelper activityHelper;
	static {
		activityHelper = new AndromoActivity.ActivityHelper();
	}

	public Shoutcastradio_1621149511_8885d9dacf() {
		super();
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Parent reachability is decided by the shared helper with the "material" argument. The
		// names of the possible parent classes come from getParentClassNamesArray.
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1621149511_8885d9dacf_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}
	
	// Constants
	private static final int REQUEST_RINGTONE = 1;
	/**
	 * REQUEST_RINGTONE, REQUEST_NOTIFICATION and REQUEST_ALARM serve both as the codes passed to
	 * requestPermissions and as the values kept in pendingPermissionRequest.
	 * onRequestPermissionsResult maps each one back to a RingtoneManager type.
	 */
	private static final int REQUEST_NOTIFICATION = 2;
	private static final int REQUEST_ALARM = 3;
	/**
	 * Dialog ids live in their own namespace, used by showDialog, onCreateDialog and
	 * onPrepareDialog, so sharing the value 2 with REQUEST_NOTIFICATION does not clash.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen. It is matched in onActivityResult, which
	 * then continues on to the storage permission step.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	
	// Data
	private int accentColor;
	
	// Instance state
	private int displayRotation = -1; // not saved or restored

	// Configuration
	private boolean configRetained;

	//
	// Listener state
	//
	
	int listenerColorSeed = -1;

	//
	// Pending permission request and the list position it applies to
	//
	
	private int pendingPermissionRequest = -1;
	/**
	 * Despite its name, this holds the list position the pending request applies to. Both pending
	 * fields use -1 for "nothing pending", and every path resets them together.
	 */
	private int pendingPermissionType = -1;

	
	//
	// Track metadata dialog
	//
	
	boolean showingTrackInfo;
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog. onPrepareDialog restores it with a posted
	 * scrollTo, and showTrackInfo and setTrackReceiver reset it to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Text shown in the track info dialog's sections. showTrackInfo sets these fields and the
	 * instance state bundle carries them across recreation; an empty or null value hides its
	 * section.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	// Song title of a tag lookup; last status message of a metadata fetch (codes -3 and -1).
	String infoTitle, statusMessage;
	/**
	 * The item whose details are being fetched. It is saved under "GettingTrackInfo" so that a
	 * recreated activity knows a lookup was in progress, and onPrepareDialog reads it to start the
	 * fetch.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch task. It is cancelled when the progress dialog is cancelled and in
	 * onDestroy, and cleared when a result arrives.
	 */
	Cancellable pendingTask;
	/**
	 * isNewHtml compares stream URLs against this value. When a stream's URL equals it, no
	 * metadata fetch is started and the dialog opens with empty info instead.
	 */
	volatile String lastBadHtml;
	
	//
	// Handler - widget queries on UI thread
	//
	
	private final Handler handler = new Handler();
	/**
	 * 86,400,000 ms is 24 hours. onCreate passes it as the playlist load's maximum age unless
	 * track info is being shown or fetched, in which case it passes 0.
	 */
	private static final long RECENT_INTERVAL = 86400000L;
	
	// Set for radio
	private int autoPlayTrack = -1;
	
	// Toast for playlist status
	private Toast statusToast = null;
	
	// Playlist data
	private boolean playlistExpandable;
	/**
	 * True only when the activity starts fresh, with no saved state and not from a notification.
	 * It is cleared once refreshList or onServiceConnected has acted on it, so auto-play happens
	 * at most once per launch.
	 */
	private boolean autoPlayPending;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	//
	// Dynamic action items
	//
	
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set when the playlist is
	 * expandable and survives recreation through the bundle.
	 */
	private boolean needRefreshAction;
	
	// Dynamic action item instances
	private MenuItem refreshMenuItem;
	
	//
	// Media controls
	//
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView titleView;
	private TextView currentTimeView;
	/**
	 * Looked up only when the Stopped state arrives and cleared in onStop, so progressRunnable
	 * often takes its branch for when there is no seek bar.
	 */
	private SeekBar seekBar;
	
	//
	// Media service connection
	//
	
	private boolean audioServiceBound = false;
	/**
	 * Set when bindService is called and cleared only in onStop. While set, onStart does not start
	 * a second bind before the first connection arrives.
	 */
	private boolean audioServiceBinding = false;
	private AudioService audioService;
	
	// Media cache service connection
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private AudioCacheManager cacheConnection;
	
	//
	// Receivers for async operations
	//
	
	private LocalBroadcastManager broadcastManager;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioServiceReceiver audioReceiver;
	/**
	 * A non-null receiver means it is registered with broadcastManager. onStop unregisters each
	 * one and nulls it, so onStart can register it again.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	
	//
	// Media Playlist
	//

	private Playlist playlist;
	
	//
	// Background sync
	//
	
	private CacheSyncTask syncTask;
	
	//
	// Current settings
	//

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	private boolean shareVisible = true;
	
	//
	// Make media controls blink when paused
	//
	
	private boolean timeVisible = false;
	/**
	 * Each run toggles the current-time text between visible and invisible, so repeated runs make
	 * it blink. The blinker is started on Paused and stopped on Stopped, Preparing and Playing,
	 * and those handlers force the text visible again.
	 */
	private TitleBlinker titleBlinker = new TitleBlinker(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				int visible = timeVisible ? View.VISIBLE : View.INVISIBLE;
				currentTimeView.setVisibility(visible);
				
				// The flag is flipped after it is applied, so the next run shows the opposite
				// state.
				timeVisible = !timeVisible;
			}
		}
	});
	
	//
	// Track current progress callback
	//
	
	private Runnable progressRunnable = new Runnable() {
		// Polls the service once a second while it is playing and mirrors the position into the
		// seek bar and time text. It stops rescheduling itself as soon as isPlaying() is false, so
		// a pause or stop ends the loop on its own.
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int millis = audioService.getCurrentPosition();
					// A position of -1 means the service has no position to report, and the time
					// text shows "0:00". For example, 83000 ms would be formatted by
					// TimeFormatter.
					if (millis != -1) {
						seekBar.setProgress(millis);
						setCurrentTimeText(TimeFormatter.format(millis));
					} else {
						seekBar.setProgress(millis);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The repost goes through the seek bar's postDelayed when it exists, and
						// through the time view's otherwise, so the next tick runs on the UI
						// thread.
						seekBar.postDelayed(progressRunnable, 1000); // repeat 'till track is over
					}
				} else {
					int millis = audioService.getCurrentPosition();
					if (millis != -1) {
						setCurrentTimeText(TimeFormatter.format(millis));
					} else {
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressRunnable, 1000); // repeat 'till track is over
					}
				}
			}
		}
	};
	
	//
	// Update things related to now playing
	//

	private int primaryColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;
	/**
	 * A color of -1 means no color was given, and the primary color is resolved from the toolbar
	 * theme attribute. Any other value is used as is. If the theme attribute does not resolve,
	 * primaryColor keeps its previous value. Only primaryColor is applied, as a tint on the play,
	 * pause and stop icons and as the text color of the title and time views; missing views are
	 * skipped.
	 */
	private void applyThemeColor(int color) {
		if (color == -1) {
			int themeResId = ThemeAttrs.resolveAttr(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeAttrs.getPrimaryColor(ThemeAttrs.getThemeStyle(this, themeResId));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		// secondaryColor falls back to the primary color and is recomputed from the toolbar theme
		// only when that theme resolves.
		secondaryColor = primaryColor;
		
		int themeResId = ThemeAttrs.resolveAttr(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			secondaryColor = ThemeAttrs.getSecondaryColor(ThemeAttrs.getThemeStyle(this, themeResId), primaryColor);
		}
		
		ImageView icon;
		icon = findViewById(R.id.play);
		if (icon != null) {
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		icon = findViewById(R.id.pause);
		if (icon != null) {
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text;
		text = findViewById(R.id.track_title);
		if (text != null) {
			text.setTextColor(primaryColor);
		}
		text = findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(primaryColor);
		}
		icon = findViewById(R.id.stop);
		if (icon != null) {
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * Builds the share text for an item. A missing title falls back to the URL, otherwise
	 * titleWithDetails is used, and a null item gives an empty track part. The result is always
	 * passed through the listening_to format string.
	 */
	private String getNowPlayingString(AudioItem item) {
		String currentTrack = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle == null || trackTitle.length() <= 0) {
				String url = item.url;
				if (url != null && url.length() > 0) {
					currentTrack = item.url;
				}
			} else {
				currentTrack = titleWithDetails(item, trackTitle);
			}
		}
		return getString(R.string.listening_to, currentTrack);
	}
	
	/**
	 * Adds the details that are present in parentheses, then the URL for shareable items. For
	 * example, title "Song" with artist "A", no album and year "1999" gives "Song (A, 1999)", and
	 * a shareable item then gets " " plus its URL.
	 */
	private String titleWithDetails(AudioItem item, String trackTitle) {
		String artist = item.artist;
		String album = item.album;
		String year = item.year;
		boolean haveArtist = artist != null && artist.length() > 0;
		boolean haveAlbum = album != null && album.length() > 0;
		boolean haveYear = year != null && year.length() > 0;
		
		String details = "";
		if (haveArtist || haveAlbum || haveYear) {
			details += "(";
			if (haveArtist) {
				details += artist;
				if (haveAlbum) {
					details += ", " + album;
				}
				if (haveYear) {
					details += ", " + year;
				}
			} else if (haveAlbum) {
				details += album;
				if (haveYear) {
					details += ", " + year;
				}
			} else if (haveYear) {
				details += year;
			}
			details += ")";
		}
		String currentTrack = "";
		if (details.length() > 0) {
			currentTrack = trackTitle + " " + details;
		} else {
			currentTrack = trackTitle;
		}
		if (item.isShareable()) {
			String url = item.url;
			// No leading space is added when the title part is empty, so the text is just the URL.
			currentTrack += currentTrack.length() > 0 ? " " + url : url;
		}
		return currentTrack;
	}
	
	/**
	 * The text is stored in statusText even when the title view cannot be found, so
	 * onSaveInstanceState still keeps it and the Stopped handling can compare against it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		
		if (titleView == null) {
			titleView = findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	private String statusText;

	private void setCurrentTimeText(String badge) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(badge);
		}
	}
	
	/**
	 * The pause button is shown only when playing is true and the service holds this activity's
	 * playlist; in every other case the play button is shown, so exactly one of the two is
	 * visible. Missing buttons are looked up lazily.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean show = playing && isPlayingCurrentPlaylist();
		
		if ( playButton == null ) {
			playButton = findViewById(R.id.play);
		}
		if ( playButton != null ) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if ( pauseButton == null ) {
			pauseButton = findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing unless the service is bound and playing this activity's playlist. The title is
	 * written only while titleView is null, which playTrack and onStop arrange on purpose so that
	 * the next update refreshes it.
	 */
	private void updateNowPlayingUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int millis = audioService.getCurrentPosition();
				if (millis != -1) {
					setCurrentTimeText(TimeFormatter.format(millis));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Starts the one-second progress loop. progressRunnable keeps rescheduling
					// itself only while playback continues.
					currentTimeView.postDelayed(progressRunnable, 1000); // repeat 'till track is paused or stopped
				}
			} else {
				setCurrentTimeText("0:00");
			}
			
			// update buttons
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	//
	// Popup menu
	//
	
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// The group id encodes the action and the item id encodes the row position;
		// onContextItemSelected decodes both. The ringtone entry appears only on devices with
		// telephony, and the track info entry only when the row's item exists.
		if (playlist != null && playlist.isValidIndex(position)) {
			
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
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
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// For example, choosing Share on row 3 arrives with group 4 and item id 3. An id of -1
		// means the item did not come from this menu and goes to super.
		int position = item.getItemId();
		if (position != -1) {
			int order = item.getGroupId();
			switch (order) {
			// Writing settings is checked first. If it is already allowed, the flow goes straight
			// to the storage permission. Otherwise the settings screen is opened and
			// onActivityResult resumes the chain with the recorded request and position.
			case 1: // set as ringtone
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(REQUEST_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(REQUEST_RINGTONE, position);
					}
				}
				break;
			case 2: // set as notification sound
				if (notificationAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(REQUEST_NOTIFICATION, position);
					} else {
						requestWriteSettingsPermission(REQUEST_NOTIFICATION, position);
					}
				}
				break;
			case 3: // set as alarm sound
				if (alarmAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(REQUEST_ALARM, position);
					} else {
						requestWriteSettingsPermission(REQUEST_ALARM, position);
					}
				}
				break;
			case 4: // share
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String nowPlayingText = getNowPlayingString(track);
							// When the now-playing text is empty, the share falls back to a
							// generated listener name picked by listenerColorSeed.
							if (nowPlayingText.length() == 0) {
								String listenerName = ThemeUtils.getFallbackName(this, listenerColorSeed);
								nowPlayingText = getString(R.string.listening_to, listenerName);
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6: // view track info
				if (playlist != null) {
					final AudioItem curr = playlist.getItem(position);
					if (curr != null) {
						// pendingItem must be set before showDialog, because onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO reads it to choose and start the fetch.
						pendingItem = curr;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Downloads a non-stream, cacheable track and gives the cache service a PendingIntent
			// that tells AudioService to play it once it is cached.
			case 11: // download to cache and play
				if (playlist != null) {
					final AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isCacheable()) {
							if (!track.type.isStream()) {
								// Each PendingIntent gets its own request code from
								// NotificationIds.nextId(). The platform reuses a PendingIntent
								// whose intent and request code are equal, so different codes keep
								// this play intent and the load intent apart.
								int id = NotificationIds.nextId();
								Playlist temp = playlist;
								String title = track.title;
								// The play intent carries the track index, the player type, the
								// playlist id, the playlist manager's action prefix and, when
								// present, the title.
								Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.audio.action.PLAY", null, this, AudioService.class);
								intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", position);
								intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
								if (temp != null) {
									intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_ID", temp.id);
								}
								intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.getActionPrefix());
								if (title != null && !title.isEmpty()) {
									intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TITLE", title);
								}
								
								String name = "Shoutcastradio_1621149511_8885d9dacf_playlist.json";
								Intent loadIntent = Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.createLoadIntent(this, name);
								int requestCode = NotificationIds.nextId();
								// The playlist load request is also wrapped as a PendingIntent and
								// sent as an extra, so the service can reload this playlist from
								// its JSON file.
								PendingIntent pendingLoadIntent = PendingIntent.getService(this, requestCode, loadIntent, 0);
								intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
								
								PendingIntent pending = PendingIntent.getService(this, id, intent, 0);
								if (pending != null) {
									// With the cache service bound it is called directly.
									// Otherwise the same download with autoplay is requested
									// through a DOWNLOAD intent passed to startService.
									if (audioCacheService != null) {
										audioCacheService.startDownload(track.url, false, true, pending);
									} else {
										intent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", track.url);
										intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY", true);
										intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY_INTENT", pending);
										startService(intent);
									}
									
									// report play
									getRadioEventName();
									getActivityTitleForAnalytics();
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				break;
			// A plain download with autoplay off. Streams and non-cacheable items are ignored, as
			// in case 11.
			case 12: // download
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isCacheable()) {
							if (!track.type.isStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(track.url);
								} else {
									Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", track.url);
									intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.url);
						}
					}
				}
				break;
			// Pause and stop act only when the service holds this playlist and the row is its
			// current track. Auto-advance is switched off before the intent is sent.
			case 16: // pause playback
				if (audioService != null) {
					boolean playlistSetter = playlist != null;
					boolean sameAsPlayer = playlistSetter ? playlist.isSameAs(audioService.getPlaylist()) : false;
					boolean seekable = sameAsPlayer ? playlist.isCurrentIndex(position) : false;
					if (seekable) {
						audioService.playerType = 3;
						audioService.setAutoAdvance(false);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // stop playback
				if (audioService != null) {
					boolean playlistSetter = playlist != null;
					boolean sameAsPlayer = playlistSetter ? playlist.isSameAs(audioService.getPlaylist()) : false;
					boolean seekable = sameAsPlayer ? playlist.isCurrentIndex(position) : false;
					if (seekable) {
						audioService.playerType = 3;
						audioService.setAutoAdvance(false);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// When the row is the track the player is on, the player is reset and the cache size
			// is zeroed. For any other row only the cache size is zeroed, and only when the cache
			// service is bound. Any change redraws the whole list.
			case 18: // clear queue / cache entry
				if (audioService != null && playlist != null) {
					boolean dataChanged = false;
					
					boolean sameAsPlayer = playlist.isSameAs(audioService.getPlaylist());
					boolean seekable = sameAsPlayer ? playlist.isCurrentIndex(position) : false;
					if (seekable) {
						audioService.playerType = 3;
						audioService.setAutoAdvance(false);
						
						audioService.reset();
						if (audioCacheService != null) {
							String uniqueKey = playlist.getUrl(position);
							audioCacheService.setItemSize(uniqueKey, 0);
						}
						dataChanged = true;
					} else if (audioCacheService != null) {
						String uniqueKey = playlist.getUrl(position);
						audioCacheService.setItemSize(uniqueKey, 0);
						dataChanged = true;
					}
					if (dataChanged) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly when the cache service is bound, otherwise through
			// a DELETE intent.
			case 19: // delete file from cache
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.url);
						} else {
							Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.FROM_URI", track.url);
							startService(intent);
						}
					}
				}
				break;
			case 14: // prepare
			case 15: // play
				// Cases 14 and 15 both go through playTrack.
				playTrack(position);
				
				// report play
				getRadioEventName();
				getActivityTitleForAnalytics();
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Drops the references to the pending lookup without cancelling it.
	 */
	void removeLookupTrackInfoReceiver() {
		pendingTask = null;
		pendingItem = null;
	}

	/**
	 * Resets the saved scroll offset so the next track info dialog opens at the top.
	 */
	void setTrackReceiver() {
		trackInfoScrollY = 0;
	}

	void setTitleHeaderToRegular() {
		TextView view = trackInfoView != null ? trackInfoView.findViewById(R.id.title_text) : null;
		if (view != null) {
			view.setTypeface(android.graphics.Typeface.DEFAULT);
		}
	}

	/**
	 * True only for a non-null URL that differs from lastBadHtml. While lastBadHtml is null, every
	 * non-null URL counts as new.
	 */
	private boolean isNewHtml(String html) {
		boolean isNew = html != null && !html.equals(lastBadHtml);
		return isNew;
	}
	
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, a non-stream
	 * item, and telephony when a ringtone is wanted. Any failed check shows a toast. When all
	 * pass, SetRingtoneService is started with the item, the playlist folder and the ringtone
	 * type.
	 */
	private void setAsSound(final int position, final int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				boolean valid = playlist.isValidIndex(position);
				AudioItem item = valid ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.type.isStream()) {
						String typeName = getSoundTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev1035109.app1346282.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getSoundTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value. Callers pass only those three types.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		String typeName = getString(resId);
		return typeName;
	}
	
	/**
	 * Records the request and position first, so that the rationale dialog and
	 * onRequestPermissionsResult can act later. When the permission is already granted, the sound
	 * is set at once and the pending pair is cleared.
	 */
	private void requestStoragePermission(final int request, final int position) {
		pendingPermissionRequest = request;
		pendingPermissionType = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Shoutcastradio_1621149511_8885d9dacf.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingPermissionRequest);
							break;
						// Negative falls through to the default branch, which clears the pending
						// pair.
						case DialogInterface.BUTTON_NEGATIVE:
							// cancel
						default:
							pendingPermissionRequest = -1;
							pendingPermissionType = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel
						pendingPermissionRequest = -1;
						pendingPermissionType = -1;
					}
				};
				showConfirmDialog(message, dialogClickListener, cancelListener);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						request);

				// request is handled in onRequestPermissionsResult
			}
		} else {
			switch (request) {
			case REQUEST_RINGTONE:
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_NOTIFICATION:
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_ALARM:
				setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingPermissionRequest = -1;
			pendingPermissionType = -1;
		}
	}
	
	/**
	 * Always shows an explanation first. OK opens the system write-settings page for this package,
	 * and the pending pair is kept until onActivityResult checks the outcome. Cancel, back or any
	 * other button clears it.
	 */
	private void requestWriteSettingsPermission(final int request, final int position) {
			pendingPermissionRequest = request;
			pendingPermissionType = position;
			String message = getString(R.string.write_settings_permission_request);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The "package:" URI points the settings page at this app's own entry.
						intent.setData(Uri.parse("package:com.ixlerel.dev1035109.app1346282"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// cancel
					default:
						pendingPermissionRequest = -1;
						pendingPermissionType = -1;
						break;
					}
				}
			};
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel
					pendingPermissionRequest = -1;
					pendingPermissionType = -1;
				}
			};
			showConfirmDialog(message, dialogClickListener, cancelListener);
	}
	
	/**
	 * One click listener serves both buttons and tells them apart by the which argument.
	 * Dismissing the dialog without a button goes to the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, clickListener)
		.setNegativeButton(android.R.string.cancel, clickListener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}
	
	@Override
	public void onItemClick(int position) {
		// A negative position means the adapter has no row for the click, so nothing is played.
		if (position < 0) return;
		
		playTrack(position);
		
		// report play
		getRadioEventName();
		getActivityTitleForAnalytics();
	}
	
	private static String getRadioEventName() {
		return "Radio".toLowerCase() + "_event";
	}
	
	/**
	 * The playlist's current index is moved before anything else, even when no service is bound.
	 * The track itself is taken from the adapter. Without a service nothing is sent.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		AudioItem track = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoAdvance(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", position);
				
				startService(intent);
				// Nulling titleView makes the next updateNowPlayingUi write the new title.
				titleView = null;
				
				// When the service is not bound, the same play intent is used to bind. Control
				// returns here, and onServiceConnected refreshes the UI once the binding
				// completes.
				if (!audioServiceBound) {
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
					return;
				}
				updateNowPlayingUi();
			}
		}
	}
	
	//
	// Click handler
	//
	
	@Override
	public void onClick(View view) {
		if (view == null) return;
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				
				Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				// Play resumes at the playlist's current index, or at index 0 when there is no
				// playlist.
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
				
				startService(intent);
				getRadioEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// While the service plays this playlist, prev and next go to the service. Otherwise
			// only the local cursor moves and the list is redrawn to show it.
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, 
						Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, 
						Shoutcastradio_1621149511_8885d9dacf.this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any order other than SEQUENTIAL toggles back to SEQUENTIAL, so the button switches
			// between the two values.
			Playlist.PlaybackOrder current = getPlaybackOrder();
			if (current == Playlist.PlaybackOrder.SEQUENTIAL) {
				setPlaybackOrder(Playlist.PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaybackOrder(Playlist.PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
			// mode counts as OFF, so the first tap selects ONE_TRACK.
			Playlist.RepeatMode current = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (current) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the local playlist and stores its name under
	 * "REPEAT_MODE" with a synchronous commit. A null or empty toast text shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * A single Toast is reused, so a quick series of mode changes replaces the visible text
	 * instead of queuing several toasts.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(toastText);
				statusToast.show();
			}
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	/**
	 * Order matters here: the controls are inflated and wired, the list is set up, saved state is
	 * restored, intent extras are read, and then the playlist is loaded, expanded or built from
	 * resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Shoutcastradio_1621149511_8885d9dacf_activity_title);
		
		ViewStub viewStub = findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID, the inflated controls keep the id from the radio_controls layout instead
			// of taking a new one from the stub.
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
		}
		if ( playButton == null ) {
			playButton = findViewById(R.id.play);
		}
		if ( playButton != null ) {
			playButton.setOnClickListener(this);
		}
		if ( pauseButton == null ) {
			pauseButton = findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}
		if ( stopButton == null ) {
			stopButton = findViewById(R.id.stop);
		}
		if ( stopButton != null ) {
			stopButton.setOnClickListener(this);
		}
		
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
		
		// set state
		if (listenerColorSeed == -1) {
			// The seed is picked once per instance and is not saved, so a recreated activity can
			// pick a different one.
			listenerColorSeed = ThemeUtils.getFallbackNameId(this);
		}
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A track info lookup counts as in progress if the dialog was showing or an item was
			// still being fetched when state was saved.
			gettingTrackInfo = showingTrackInfo;
			// The key "LastBad7Html" must match the one used in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		boolean justResumed = false;
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			justResumed = intent.getBooleanExtra("fromNotification", false);
		}
		// For example, a fresh launch gives true, a recreation after rotation gives false, and a
		// launch with "fromNotification" set gives false.
		autoPlayPending = savedInstanceState == null && !justResumed;
		// When the manager is not already loading, the activity decides between the two sources.
		// Expandable playlists are loaded from the JSON file; the rest are built directly from the
		// resource arrays.
		if (!Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1621149511_8885d9dacf_track_types, R.array.Shoutcastradio_1621149511_8885d9dacf_track_files);
		
			if (playlistExpandable) {
				
				// show the refresh action
				needRefreshAction = true;
				
				// configure load
				long maxAge = !showingTrackInfo && !gettingTrackInfo ? RECENT_INTERVAL : 0;
				String name = "Shoutcastradio_1621149511_8885d9dacf_playlist.json";
				Intent loadIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", name);
				loadIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
				// triggers expandPlaylist.
				startService(loadIntent);
			} else {
				
				// build from resources
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.playlistId = "Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2";
				// The four resource arrays are read in parallel, one entry per track.
				builder = builder.addTracks(this, R.array.Shoutcastradio_1621149511_8885d9dacf_track_files, R.array.Shoutcastradio_1621149511_8885d9dacf_track_titles, R.array.Shoutcastradio_1621149511_8885d9dacf_track_descriptions, R.array.Shoutcastradio_1621149511_8885d9dacf_track_types);
				builder.trigger = Playlist.PlaylistTrigger.AUTOMATIC;
				builder.playbackOrder = getPlaybackOrder();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				
				// bind list elements to media player
				refreshList();
			}
		} else {
			// While a load is running elsewhere, a fresh creation recomputes whether the playlist
			// is expandable, and a recreated activity keeps the value from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1621149511_8885d9dacf_track_types, R.array.Shoutcastradio_1621149511_8885d9dacf_track_files);
			}
			// Shows the refresh progress if an expansion started earlier is still running.
			if (Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.isExpanding(this)) {
				showRefreshItem();
			}
		}
		
		// track volume button presses while this activity is active
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// configure ads
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
		
		// configure media player UI
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation is stored but never saved, as the field's note says.
			displayRotation = display.getRotation();
		}
		applyThemeColor(-1);
	}

	@Override
	protected void onToolbarSwatchReady(int primary, int secondary) {
		if (primary != -1) {
			accentColor = primary;
			
			LinearLayout mediaControls = findViewById(R.id.music_controls);
			if (mediaControls != null) {
				mediaControls.setBackgroundColor(accentColor);
			}
		}
		applyThemeColor(secondary);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		playbackSource = PodcastPreferences.getPlaybackSource(this);
		IntentFilter filter;
		
		// Bind audio service
		if ( !audioServiceBound && !audioServiceBinding ) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.audio.action.START", null, Shoutcastradio_1621149511_8885d9dacf.this, AudioService.class);
			intent.putExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// When the cache service connects, its connection callback starts the CacheSyncTask.
		if (!cacheBound) {
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Create receiver for state change messages from media player service
		if (audioReceiver == null) {
			filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		// Create receiver for ringtone messages from set ringtone service
		if (ringtoneReceiver == null) {
			filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev1035109.app1346282.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Create receiver for async operations on media list
		if (playlistReceiver == null) {
			filter = new IntentFilter("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// audioService is not cleared in onStop, so after a restart this can run against the
		// reference from the earlier binding before the new connection arrives.
		updateNowPlayingUi();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// save scroll position
		saveListState();

		configRetained = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			// save playlist unless a save is already running
			if (!Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.isSaving(this)) {
				savePlaylistState();
			}
		}

		// cancel existing update task
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}

		// release media player service
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		// stop receiving state updates
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// stop receiving ringtone updates
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		// stop receiving playlist updates
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Dropping these references makes them be looked up again, and the title rewritten, after
		// the next start.
		titleView = null;
		seekBar = null;
		hideRefreshItem();
	}

	@Override
	public void onDestroy() {

		// shutdown async behaviors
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					int resId = R.drawable.ic_share_black_24dp;
					shareItem.setIcon(resId);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			// start the animation if ready
			if (startProgressWhenReady) {
				showRefreshItem();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Playlist.PlaybackOrder orderMode = null;
		Playlist.RepeatMode repeatMode = null;
		String toastText = null;
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.shuffle_mode_on) {
			orderMode = Playlist.PlaybackOrder.SHUFFLE;
			setPlaybackOrder(orderMode, toastText);
		} else if (id == R.id.shuffle_mode_off) {
			orderMode = Playlist.PlaybackOrder.SEQUENTIAL;
			setPlaybackOrder(orderMode, toastText);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, toastText);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, toastText);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, toastText);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		} else if (id == R.id.share) {
			// The service's title is preferred unless it is the no_track placeholder, and the URL
			// of a shareable current item is appended. Without a service track, the playlist's
			// current item is used; failing both, a generated listener name is used.
			String nowPlaying = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getTrackTitle();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isShareable()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += currentItem.url;
				}
				
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem current = playlist.getCurrent();
				nowPlaying = getNowPlayingString(current);
			}
			if (nowPlaying.length() == 0) {
				String listenerName = ThemeUtils.getFallbackName(this, listenerColorSeed);
				nowPlaying = getString(R.string.listening_to, listenerName);
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(sendIntent);
			handled = true;
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// refresh list
			saveListState();
			expandPlaylist();

			// log event
			getRadioEventName();
			getActivityTitleForAnalytics();
			handled = true;
		}

		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The order is applied to both the local playlist and the service's playlist, which may be a
	 * different object, and stored under "PLAYLIST_MODE", which getPlaybackOrder reads first.
	 */
	private void setPlaybackOrder(Playlist.PlaybackOrder orderMode, String toastText) {
		if (playlist != null) {
			playlist.playbackOrder = orderMode;
		}
		
		// apply to existing playlist
		Playlist existing = audioService != null ? audioService.getPlaylist() : null;
		if (existing != null) {
			existing.playbackOrder = orderMode;
		}

		// save for future
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", orderMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * The playlist is handed to the manager through its static setter, not in the intent; only the
	 * file name travels as an extra.
	 */
	private void savePlaylistState() {
		Intent saveIntent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class);
		String name = "Shoutcastradio_1621149511_8885d9dacf_playlist.json";
		saveIntent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", name);
		Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	//
	// Utilities
	//
	
	private void restoreListPosition() {
		// Activity-private preferences; with no saved value the list scrolls to position 0.
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			int found = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(found);
			}
		}
	}
	
	private void saveListState() {
		if (layoutManager != null) {
			// When no row is completely visible, -1 is returned and stored as 0. The player state
			// and current index are saved next to it when a playlist exists.
			int recent = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (recent == -1) {
				recent = 0;
			}
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", recent);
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
	 * An empty placeholder playlist with this activity's id and order is set in the manager, and
	 * the track resource arrays are passed by id so the manager builds the tracks.
	 * SAVE_AFTER_EXPANDING makes the manager save the result. The progress stays visible until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.playlistId = "Shoutcastradio_1621149511_8885d9dacf/radio_playlist_2";
		builder.trigger = Playlist.PlaylistTrigger.AUTOMATIC;
		builder.playbackOrder = getPlaybackOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_files);
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_titles);
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_descriptions);
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1621149511_8885d9dacf_track_types);
		String name = "Shoutcastradio_1621149511_8885d9dacf_playlist.json";
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.FILENAME", name);
		intent.putExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshItem();
	}
	
	/**
	 * The adapter is created once and later only given the new playlist. Because && binds tighter
	 * than ||, playback starts when the service is stopped, or paused on a different playlist. For
	 * example, with autoPlayTrack 2 and a stopped service, track 2 plays; when the service is
	 * paused on this same playlist or playing anything, nothing starts.
	 */
	private void refreshList() {
		if (recyclerView == null) return;
		
		if (recyclerView.getAdapter() == null) {
			int layoutId = R.layout.audio_list_row_shoutcastradio_1621149511_8885d9dacf;
			AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, layoutId);
			recyclerView.setAdapter(adapter);
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// load scroll position
		restoreListPosition();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				// start unless the service is paused on this playlist
				boolean playlistSync = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playlistSync) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// Without an explicit track, index 0 is auto-played, but only on a fresh launch.
				if (!autoPlayPending) {
					return;
				}
				// start unless the service is paused on this playlist
				boolean playlistSync = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playlistSync) {
					playTrack(0);
				}
			}
			// Cleared only when both a playlist and the service were present, so
			// onServiceConnected can still act on a pending auto-play.
			autoPlayPending = false;
		}
	}
	
	/**
	 * The stored preference wins, then the local playlist's order, then the service's, and finally
	 * SEQUENTIAL. valueOf throws IllegalArgumentException if the stored name matches no constant.
	 */
	private Playlist.PlaybackOrder getPlaybackOrder() {
		// The order saved by setPlaybackOrder comes first.
		String savedOrder = getAudioPreferences().getString("PLAYLIST_MODE", null);
		Playlist.PlaybackOrder orderMode = savedOrder != null ? Playlist.PlaybackOrder.valueOf(savedOrder) : null;
		if (orderMode == null) {
			if (playlist != null) {
				orderMode = playlist.playbackOrder;
			} else if (audioService != null) {
				orderMode = audioService.getPlaybackOrder();
			} else {
				orderMode = Playlist.PlaybackOrder.SEQUENTIAL;
			}
		}
		return orderMode;
	}
	
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.ixlerel.dev1035109.app1346282.AudioActivity", Context.MODE_PRIVATE);
	}
	
	/**
	 * True only when the cache service is bound, the name is non-empty and the path it maps to
	 * exists on disk.
	 */
	private boolean isFileCached(final String filename) {
		return audioCacheService != null && filename != null && filename.length() > 0
				&& new File(audioCacheService.getItemPath(filename)).exists();
	}
	
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState(); 
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	private boolean hasTelephony() {
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only a phone type of NONE counts
		// as none.
		boolean hasTelephony = teleMgr == null || teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}
	
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Before API 23 (M) there is no separate write-settings grant, so the answer is always true
	 * there.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}
	
	//
	// Action button
	//
	
	private void showRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
		startProgressWhenReady = refreshMenuItem == null;
	}

	private void hideRefreshItem() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}
	
	//
	// Ringtone handling
	//
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_WRITE_SETTINGS:
			boolean canWrite = canWriteSettings();
			if (canWrite) {
				if (pendingPermissionRequest != -1 && pendingPermissionType != -1) {
					requestStoragePermission(pendingPermissionRequest, pendingPermissionType);
				}
			} else {
				pendingPermissionRequest = -1;
				pendingPermissionType = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_RINGTONE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsSound(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case REQUEST_NOTIFICATION:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsSound(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case REQUEST_ALARM:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsSound(pendingPermissionType, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingPermissionRequest = -1;
		pendingPermissionType = -1;
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Every broadcast is ignored unless the service is playing this activity's playlist, so
	 * another playlist's events never reach this screen. The STATE extra is parsed as a
	 * PlayerState name.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Ignore requests from other playlists
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			
			// respond to player actions
			if ("com.ixlerel.dev1035109.app1346282.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.PLAYER_TYPE", 0);
				AudioService.PlayerState newState = AudioService.PlayerState.valueOf(extra);
				
				switch (newState) {
				// Stopped resets the seek bar and time, shows the play button and stops the blink.
				case Stopped:
					if (seekBar == null) {
						seekBar = findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					
					// stop blinking
					if (titleBlinker != null && currentTimeView != null) {
						titleBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// only write default text over now playing
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				// Preparing shows the service's title and the pause button and clears the seek
				// widgets before any position arrives.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					updatePlayPauseButtons(true);
					
					// stop blinking
					if (titleBlinker != null && currentTimeView != null) {
						titleBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// clear seek widget
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				case Playing:
					updateNowPlayingUi();
					updatePlayPauseButtons(true);
					
					// stop blinking
					if (titleBlinker != null && currentTimeView != null) {
						titleBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				// Every state change redraws the whole list so the rows' play state stays current.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev1035109.app1346282.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The seek position is in milliseconds and is formatted for the time text
					// whether or not a seek bar exists.
					int seekPosition = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev1035109.app1346282.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				
			} else if ("com.ixlerel.dev1035109.app1346282.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no_track placeholder. Non-empty text is replaced by ""
				// while the player is stopped and the title is not the placeholder, so a stopped
				// player shows no stale now-playing text.
				boolean empty = text == null || text.length() == 0;
				if (empty) {
					text = getString(R.string.no_track);
				} else {
					
					// clear the text when stopped, unless no track is shown
					if (audioService != null
							&& audioService.getPlayerState() == AudioService.PlayerState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
				
			} else if ("com.ixlerel.dev1035109.app1346282.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.ixlerel.dev1035109.app1346282.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a missing message leaves it as is.
				String text = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.extra.ERROR_MESSAGE");
				if (text != null) {
					setTrackTitle(text);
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
	 * Hands newPlaylist to the service. When the service holds neither the activity's playlist nor
	 * newPlaylist, nothing is changed. When it holds only a playlist matching newPlaylist, the
	 * playing track is located in newPlaylist by item, then by URL, and becomes its cursor. The
	 * player state is copied whenever the service had a playlist. Both callers assign playlist
	 * before calling, so playlist and newPlaylist are the same object there.
	 */
	private void syncPlaylistFromActivity(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkIntegrity();
				if (!current.isSameAs(playlist)) {
					if (!current.isSameAs(newPlaylist)) {
						return;
					}
					// carry the playing track over to the new playlist
					int index = current.getCurrentIndex();
					// The service's own cursor is trusted only if it points at the item actually
					// playing; otherwise the item is looked up. For example, a track at index 4 in
					// the old list found at index 6 in the new one moves the cursor to 6.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem playing = audioService.getCurrentItem();
						if (playing != null) {
							index = newPlaylist.indexOf(playing);
							if (index == -1) {
								index = newPlaylist.indexOfUrl(playing.url);
							}
						} else {
							index = -1;
						}
					}
					// isValidIndex rejects -1 and out-of-range values, so a track that cannot be
					// located never moves the cursor.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getPlayerState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}
	
	/**
	 * Results from the playlist manager. LOADED and EXPANDED both swap in the manager's playlist
	 * with repeat OFF and the saved order, then sync it into the service and redraw. NOT_LOADED
	 * starts an expansion from resources. ERROR hides the progress only for ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean needAutoPlay = false;
				// needAutoPlay is judged against the old placeholder playlist before it is
				// replaced, so it is true when the service had no playlist or was on this one.
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
					needAutoPlay = true;
				}
				
				// replace the placeholder playlist with the correct one loaded from the file
				Playlist.RepeatMode defaultRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.PlaybackOrder playbackOrder = getPlaybackOrder();
				Playlist recent = Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.getCurrentPlaylist();
				if (recent != null) {
					playlist = recent;
					playlist.repeatMode = defaultRepeatMode;
					playlist.playbackOrder = playbackOrder;
					syncPlaylistFromActivity(playlist);
					refreshList();
					
					// The loaded playlist is saved again right away, now with this activity's
					// repeat and order settings.
					savePlaylistState();
					
					if (needAutoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					
					updateNowPlayingUi();
					
					// resume blinking if paused
					if (audioService != null && isPlayingCurrentPlaylist()) {
						if (audioService.getPlayerState() == AudioService.PlayerState.Paused) {
							if (titleBlinker != null) {
								titleBlinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				
				// A missing or unreadable file falls back to building the playlist from the
				// resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean needAutoPlay = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
					needAutoPlay = true;
				}
				
				// replace the placeholder playlist with the expanded one
				Playlist.RepeatMode defaultRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.PlaybackOrder playbackOrder = getPlaybackOrder();
				Playlist recent = Shoutcastradio_1621149511_8885d9dacf_PlaylistManager.getCurrentPlaylist();
				if (recent != null) {
					playlist = recent;
					playlist.repeatMode = defaultRepeatMode;
					playlist.playbackOrder = playbackOrder;
					syncPlaylistFromActivity(playlist);
					refreshList();
					
					if (needAutoPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				
				// The progress is hidden even when the manager has no playlist to hand over.
				hideRefreshItem();
			} else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev1035109.app1346282.Shoutcastradio_1621149511_8885d9dacf.PlaylistManager.broadcast.ERROR".equals(action)) {
				String extra = intent.getStringExtra("com.ixlerel.dev1035109.app1346282.PlaylistManager.extra.STATUS");
				if (extra != null) {
					// valueOf throws IllegalArgumentException if the STATUS extra matches no
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(extra);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshItem();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reconciles the cache service's entries for this playlist with the files on disk and with the
	 * player's state, off the UI thread. The activity field must be set before execute, and onStop
	 * cancels the task. onPostExecute redraws the list only when something changed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1621149511_8885d9dacf activity;

		private CacheSyncTask() {
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			// A cancelled task or a destroyed list skips the redraw.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final Boolean doInBackground(Void... unused) {
			boolean changed = false;
			
			if (activity.playlist == null || activity.audioCacheService == null) {
				if (activity.playlist != null) {
					AudioCacheService service = activity.audioCacheService;
				}
			} else {
				
				// update list state
				boolean help = NetworkUtils.isWifiOnly();
				boolean autoLoad = NetworkUtils.isAutoCacheEnabled();
				if (activity.audioService != null) {
					boolean sameAsPlayer = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in when another playlist is playing, so no item in
					// this list matches as current.
					AudioItem active = sameAsPlayer ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					
					// loop through list
					for (int i = 0; i < size; i++) {
						if (isCancelled()) break;
						
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						String url = item.url;
						boolean currentItem = item.isSameAs(active);
						
						// check flags
						if (activity.audioCacheService.hasItem(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							if (cacheItem.cached) {
								// confirm ok
								if (!help || !activity.isFileCached(cacheItem.filePath)) {
									activity.audioCacheService.setItemFlag(url, false);
									changed = true;
								}
							} else {
								// An entry marked DOWNLOADED but not flagged is set back to NONE,
								// unless help is true and the file exists, in which case the
								// cached flag is set.
								if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									// confirm missing
									if (!help || !activity.isFileCached(cacheItem.filePath)) {
										activity.audioCacheService.setItemStatus(url, CacheItem.CacheStatus.NONE);
									} else {
										activity.audioCacheService.setItemFlag(url, true);
									}
									changed = true;
								}
							}
							CacheItem.CacheStatus status = cacheItem.status;
							// With auto-cache on, queued non-stream cacheable items are
							// downloaded. Stale PLAYING or STREAMING marks on rows that are not
							// the current track become STOPPED.
							if (autoLoad && status == CacheItem.CacheStatus.QUEUED) {
								// still need to download
								if (item.isCacheable()) {
									if (!item.type.isStream()) {
										activity.audioCacheService.download(item.url);
									}
								}
							} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)) {
								if (!sameAsPlayer || !currentItem) {
									activity.audioCacheService.setItemStatus(url, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						
						// adjust model and view
						if (sameAsPlayer && currentItem) {
							if (activity.audioService.isPlaying()) {
								CacheItem.CacheStatus newStatus = CacheItem.CacheStatus.PLAYING;
								if (activity.audioService.isStreaming()) {
									newStatus = CacheItem.CacheStatus.STREAMING;
								}
								activity.audioCacheService.setItemStatus(url, newStatus);
								changed = true;
								
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(url, CacheItem.CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					// Without a bound player, only the cached flags and DOWNLOADED statuses are
					// reconciled.
					int size = activity.playlist.size();
					// loop through list
					for (int i = 0; i < size; i++) {
						if (isCancelled()) break;
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						String url = item.url;
						
						// check flags
						if (activity.audioCacheService.hasItem(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							if (cacheItem.cached) {
								// confirm ok
								if (!help || !activity.isFileCached(cacheItem.filePath)) {
									activity.audioCacheService.setItemFlag(url, false);
									changed = true;
								}
							} else {
								if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									// confirm missing
									if (!help || !activity.isFileCached(cacheItem.filePath)) {
										activity.audioCacheService.setItemStatus(url, CacheItem.CacheStatus.NONE);
									} else {
										activity.audioCacheService.setItemFlag(url, true);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			return changed;
		}
	}

	//
	// Metadata fetch task
	//

	void showTrackInfo(final AudioItem curr, final ShoutcastInfo info) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String trackTitle;
					String details = "";
					if (info != null && info != ShoutcastInfo.empty()) {
						final String CRLF = System.getProperty("line.separator");
						trackTitle = info.getSongTitle().length() > 0 ? curr.title + CRLF + CRLF + info.getSongTitle() : curr.title;
						// A status other than 0 reads as online and 0 as offline.
						details += getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + CRLF;
						details += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + CRLF;
						details += getString(R.string.metadata_peak_listeners, info.peakListeners) + CRLF;
						details += getString(R.string.metadata_max_listeners, info.maxListeners) + CRLF;
						details += getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackTitle = curr.title;
					}
					String shoutcast = details;
					String artist = "";
					String album = "";
					String year = "";
					String description = curr.description;
					trackInfoTitle = trackTitle;
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = artist;
					trackInfoAlbum = album;
					trackInfoYear = year;
					trackInfoDescription = description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// The fields are set before showDialog, because onPrepareDialog reads them to
					// fill the view.
					showDialog(DIALOG_TRACK_INFO);
					
					String html = curr.url;
					isNewHtml(html);
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener trackInfoListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			};
			DialogInterface.OnCancelListener trackInfoCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			};
			dialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, trackInfoListener)
			.setOnCancelListener(trackInfoCancelListener)
			.create();
			break;

		// Cancelling the progress dialog cancels the running fetch and clears the lookup state,
		// but only while a task is still set.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog infoDialog = new ProgressDialog(this);
			infoDialog.setMessage(getString(R.string.getting_track_info));
			infoDialog.setIndeterminate(true);
			infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			dialog = infoDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				text = trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				
				View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				text = trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.VISIBLE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.GONE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				text = trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (album_heading != null) {
						album_heading.setVisibility(View.VISIBLE);
					}
					if (album_line != null) {
						album_line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (album_heading != null) {
						album_heading.setVisibility(View.GONE);
					}
					if (album_line != null) {
						album_line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				text = trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (year_heading != null) {
						year_heading.setVisibility(View.VISIBLE);
					}
					if (year_line != null) {
						year_line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (year_heading != null) {
						year_heading.setVisibility(View.GONE);
					}
					if (year_line != null) {
						year_line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcast_heading != null) {
						shoutcast_heading.setVisibility(View.VISIBLE);
					}
					if (shoutcast_line != null) {
						shoutcast_line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcast_heading != null) {
						shoutcast_heading.setVisibility(View.GONE);
					}
					if (shoutcast_line != null) {
						shoutcast_line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				View desc_heading = trackInfoView.findViewById(R.id.description_heading);
				View desc_line = trackInfoView.findViewById(R.id.description_line);
				text = trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (desc_heading != null) {
						desc_heading.setVisibility(View.VISIBLE);
					}
					if (desc_line != null) {
						desc_line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						// position the scroll view
						final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so that it runs after the new text has been
							// laid out; an earlier scroll would be clamped to the old content
							// height.
							scrollView.post(new Runnable() 
							{
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
					}
				} else {
					if (desc_heading != null) {
						desc_heading.setVisibility(View.GONE);
					}
					if (desc_line != null) {
						desc_line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			} else {
				return;
			}
			break;
			
		// Starts the lookup for pendingItem. A stream with a new URL gets a MetadataFetchTask with
		// this activity's metadata listener, and a known URL opens the dialog with empty info.
		// Other items are fetched as a local asset or over the network, and the callback shows the
		// dialog on non-null data or a toast on null. With no item, a toast is shown.
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem curr = pendingItem;
			if (curr != null) {
				if (curr.type.isStream()) {
					// get info
					String html = curr.url;
					if (isNewHtml(html)) {
						pendingItem = curr;
						MetadataFetchTask task = new MetadataFetchTask(new Shoutcastradio_1621149511_8885d9dacf_MetadataListener(this, curr));
						pendingTask = task;
						task.execute(new String[] { html });
					} else {
						showTrackInfo(curr, ShoutcastInfo.empty());
					}
				} else {
					pendingItem = curr;
					AsyncCallback callback = new AsyncCallback() {
						@Override
						public void onComplete(Object data) {
							if (data != null) {
								showTrackInfo(curr, ShoutcastInfo.empty());
								return;
							}
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Shoutcastradio_1621149511_8885d9dacf.this, R.string.no_metadata_found, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					};
					if (curr.isLocalAsset()) {
						AssetFetchTask task = new AssetFetchTask(callback);
						pendingTask = task;
						try {
							String path = curr.url;
							String folder = playlist.folder;
							// An asset path is the playlist folder joined with the item URL when a
							// folder is set. For example, folder "audio" and URL "a.mp3" give
							// "audio/a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							// An asset that cannot be opened ends the lookup the same way as a
							// fetch that found nothing.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										Toast.makeText(Shoutcastradio_1621149511_8885d9dacf.this, R.string.no_metadata_found, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						HtmlFetchTask task = new HtmlFetchTask(callback);
						pendingTask = task;
						String html = curr.url;
						task.execute(new String[] { html });
					}					
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
							Toast.makeText(Shoutcastradio_1621149511_8885d9dacf.this, R.string.no_media_selected, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			break;
		}
	}
	
	// connection to the audio playback service
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			audioServiceBound = true;
			updateNowPlayingUi();
			if (audioService != null && isPlayingCurrentPlaylist()) {
				if (audioService.getPlayerState() == AudioService.PlayerState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}
			if (playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				if (audioPlaylist == null || audioPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoAdvance(false);
				} else if (playlist.isSameAs(audioPlaylist)) {
					// Sharing the service's instance lets the list see cursor moves the service
					// makes.
					playlist = audioPlaylist;
					audioService.playerType = 3;
					audioService.setAutoAdvance(false);
					AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioPlaylist);
					}
				}
				
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
		}
	};

	// connection to the audio cache service
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to the cache service, cast the IBinder and get the service instance
			LocalBinder binder = (LocalBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Shoutcastradio_1621149511_8885d9dacf_cache.dat");
			// Once the cache is known, its entries are reconciled with the list and the player.
			syncTask = new CacheSyncTask();
			syncTask.activity = Shoutcastradio_1621149511_8885d9dacf.this;
			syncTask.execute();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheConnection = null;
		}
	};
	
	
	//
	// Ads
	//
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		findViewById(R.id.contentAdLayout);
		AdManager.loadAd();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.resumeAds();
		}
	}
	
}
