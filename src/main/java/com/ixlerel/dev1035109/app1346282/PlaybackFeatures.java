/*
 * Answers feature queries and forwards seeks for one AudioService, reading its player field and
 * state afresh on every call.
 */
package com.ixlerel.dev1035109.app1346282;

import android.media.MediaPlayer;

/**
 * What the player of an AudioService can do with the track it holds.
 */
public class PlaybackFeatures {

    public enum PlaybackFeature { SEEK_TO }

    private final AudioService service;

    PlaybackFeatures(AudioService service) {
        this.service = service;
    }

    /**
     * Seeking needs a prepared player and a track that is not a live stream.
     */
    public boolean supports(PlaybackFeature feature) {
        // Any feature other than SEEK_TO gives false, and so does any player state other than
        // playing or paused.
        return feature == PlaybackFeature.SEEK_TO && service.player != null && !service.isStreaming()
                && (service.isPlaying() || service.isPaused());
    }

    public void seekTo(int millis) {
        MediaPlayer player = service.player;
        // With no player the seek is dropped silently.
        if (player != null) {
            player.seekTo(millis);
        }
    }
}
