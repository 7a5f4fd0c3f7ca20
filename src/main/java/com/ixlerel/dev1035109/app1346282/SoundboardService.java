/*
 * Runs soundboard playback as a bound and started service built on AudioService. Intents arriving
 * at onStartCommand are matched by action string and dispatched to the inherited play, pause,
 * skip, stop, rewind and related methods. Audio focus is requested and released through
 * focusListener: API 26 and later use a cached AudioFocusRequest, older releases use the music
 * stream type, and audioFocusState prevents repeated requests. A receiver registered in onCreate
 * and removed in onDestroy turns a becoming-noisy broadcast into a pause command. The playback
 * event hooks are empty, so here only preparation updates the notification.
 */
package com.ixlerel.dev1035109.app1346282;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class SoundboardService extends AudioService {

    /**
     * Built on first use by getAudioFocusRequest and then reused, so abandoning focus passes the
     * same object that requested it.
     */
    protected AudioFocusRequest audioFocusRequest = null;

    @Override
    final int getSoundType() {
        return 1;
    }

    @Override
    final int getPlaybackMode() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.ixlerel.dev1035109.app1346282.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.ixlerel.dev1035109.app1346282.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.ixlerel.dev1035109.app1346282.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.ixlerel.dev1035109.app1346282.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.ixlerel.dev1035109.app1346282.soundboard.action.REWIND";
    }

    // The soundboard needs no extra handling for these playback events.
    @Override
    protected final void onPlayStart() {
    }

    @Override
    protected final void onPlayStop() {
    }

    @Override
    protected final void onPlayPause() {
    }

    @Override
    protected final void onPlayComplete() {
    }

    @Override
    protected final void onTrackProgress(String sourceId, long millis) {
    }

    @Override
    protected final void onSourceChanged(String sourceId) {
    }

    @Override
    final void play(Intent intent) {
        // If a sound is still playing and the player supports seeking, it first seeks to 0, so the
        // new play starts from the beginning rather than continuing.
        if (playerState == PlayerState.Playing && playbackFeatures != null
                && playbackFeatures.supports(PlaybackFeatures.PlaybackFeature.SEEK_TO)) {
            playbackFeatures.seekTo(0);
        }

        super.play(intent);
    }

    @Override
    final void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Skipped once focus is granted, so repeated play requests do not ask again; the state
            // moves to GRANTED only when the listener reports success.
            if (audioFocusState != AudioFocusState.GRANTED && focusListener != null) {
                boolean focusOk = focusListener.requestFocus(getAudioFocusRequest());
                if (focusOk) {
                    audioFocusState = AudioFocusState.GRANTED;
                }
            }
        } else {
            if (audioFocusState != AudioFocusState.GRANTED && focusListener != null) {
                // Older releases request focus by stream type rather than with a request object.
                boolean focusOk = focusListener.requestFocus(AudioManager.STREAM_MUSIC);
                if (focusOk) {
                    audioFocusState = AudioFocusState.GRANTED;
                }
            }
        }
    }

    @TargetApi(26)
    @Override
    final AudioFocusRequest getAudioFocusRequest() {
        if (audioFocusRequest == null) {
            // The request asks for full gain, accepts delayed gain and pauses instead of ducking;
            // the listener attached is whatever focusListener holds at this first call.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getAudioAttributes())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }
        return audioFocusRequest;
    }

    @Override
    final void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus is released only if it was granted, and the state returns to NONE only when
            // the listener confirms the release.
            if (audioFocusState == AudioFocusState.GRANTED && focusListener != null) {
                boolean focusAbandoned = focusListener.abandonFocus(getAudioFocusRequest());
                if (focusAbandoned) {
                    audioFocusState = AudioFocusState.NONE;
                }
            }
        } else {
            if (audioFocusState == AudioFocusState.GRANTED && focusListener != null) {
                boolean focusAbandoned = focusListener.abandonFocus();
                if (focusAbandoned) {
                    audioFocusState = AudioFocusState.NONE;
                }
            }
        }
    }

    // Pauses playback when the audio output is about to become noisy (e.g. headphones unplugged).
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Intent pauseIntent = new Intent("com.ixlerel.dev1035109.app1346282.soundboard.action.PAUSE", null,
                        context, AudioService.class);
                pauseIntent.putExtra("com.ixlerel.dev1035109.app1346282.extra.IGNORE_PAUSE_IF_STOPPED", true);
                // Calls onStartCommand on this instance directly instead of sending the intent
                // through the system, so the PAUSE action reaches pause(true) synchronously.
                SoundboardService.this.onStartCommand(pauseIntent, 0, 0);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this service instance.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Registered on the application context and unregistered from the same context in
            // onDestroy; a registration failure is swallowed, and the service then runs without
            // the noisy-output pause.
            getApplicationContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception exc) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Exceptions are ignored here, which covers unregistering a receiver whose
            // registration failed.
            getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch (Exception exc) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlayerState(PlayerState.Playing);
        // For a track titled Bell the text becomes "Bell (" plus the playing string resource plus
        // ")", and updateNotification then shows it.
        setNotificationText(getTrackTitle() + " "
                + "(" + getString(R.string.audio_notification_playing) + ")");
        updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unrecognized action does nothing; START_NOT_STICKY keeps the system
        // from recreating the service with a null intent after it is killed.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1035109.app1346282.soundboard.action.PLAY".equals(action)) {
                play(intent);
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.SKIP".equals(action)) {
                skip();
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.ixlerel.dev1035109.app1346282.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        return Service.START_NOT_STICKY;
    }
}
