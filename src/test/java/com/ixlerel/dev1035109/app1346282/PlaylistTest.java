/*
 * Checks Playlist's rules for moving between tracks under each repeat mode and under shuffle, its
 * index bounds, AudioItem's round trip through a Parcel, and Playlist.isExpandable on the two
 * screens' track arrays. Each test builds its own three-track list with threeTracks, so an index
 * set in one test never reaches another.
 */
package com.ixlerel.dev1035109.app1346282;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the playlists rest on: moving through a list, index checks, items through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Three asset tracks a, b and c at indexes 0, 1 and 2. The four arrays are parallel, and empty
     * descriptions are accepted.
     */
    private static Playlist threeTracks(Playlist.PlaybackOrder order, Playlist.RepeatMode repeat) {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("test/list", "Test");
        builder.playbackOrder = order;
        builder.repeatMode = repeat;
        return builder.addTracks(new String[]{"a.mp3", "b.mp3", "c.mp3"}, new String[]{"A", "B", "C"},
                new String[]{"", "", ""}, new String[]{"asset", "asset", "asset"}).build();
    }

    @Test
    public void advanceStopsAtTheEndWithRepeatOffAndWrapsWithRepeatAll() {
        Playlist off = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.OFF);
        off.setCurrentIndex(2);
        // With repeat OFF, advancing from the last index returns false and leaves the index at -1,
        // the same value an out-of-range setCurrentIndex gives.
        assertFalse(off.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(-1, off.getCurrentIndex());

        Playlist all = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // With ALL_TRACKS, index 2 wraps to 0 and advance returns true.
        assertTrue(all.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void repeatOneRepeatsOnlyATrackThatEndedByItself() {
        Playlist one = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // Under ONE_TRACK, AUTOMATIC keeps index 1, while the MANUAL call that follows moves on to
        // 2.
        one.advance(Playlist.AdvanceReason.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void previousStaysOnTheFirstTrackWithRepeatOffAndWrapsWithRepeatAll() {
        Playlist off = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.OFF);
        off.setCurrentIndex(0);
        // At index 0, previous stays at 0 under OFF instead of dropping to -1 as advance does at
        // the end. Under ALL_TRACKS it wraps to 2.
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist all = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(0);
        all.previous();
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void shuffleAlwaysMovesToAnotherTrack() {
        Playlist shuffle = threeTracks(Playlist.PlaybackOrder.SHUFFLE, Playlist.RepeatMode.OFF);
        shuffle.setCurrentIndex(1);
        // Twenty rounds of advance then previous, starting from index 1. Each call is asserted to
        // change the index, so shuffle must not pick the current track again.
        for (int i = 0; i < 20; i++) {
            int before = shuffle.getCurrentIndex();
            shuffle.advance(Playlist.AdvanceReason.MANUAL);
            assertNotEquals(before, shuffle.getCurrentIndex());
            // before is taken again so that previous is compared with where advance left the
            // index, not with the start of the round.
            before = shuffle.getCurrentIndex();
            shuffle.previous();
            assertNotEquals(before, shuffle.getCurrentIndex());
        }
    }

    @Test
    public void isValidIndexAtTheEdges() {
        Playlist list = threeTracks(Playlist.PlaybackOrder.SEQUENTIAL, Playlist.RepeatMode.OFF);
        assertFalse(list.isValidIndex(-1));
        assertTrue(list.isValidIndex(0));
        assertTrue(list.isValidIndex(2));
        assertFalse(list.isValidIndex(3));
        // An index that isValidIndex rejects is stored as -1, not as the value passed.
        list.setCurrentIndex(3);
        assertEquals(-1, list.getCurrentIndex());
    }

    @Test
    public void anAudioItemSurvivesAParcel() {
        AudioItem item = new AudioItem("http://127.0.0.1:8000/stream", "Jazz", "All day", AudioItem.SourceType.STREAM);
        item.artist = "Trio";
        item.album = "Live";
        item.year = "1999";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel is rewound after writing, so createFromParcel reads from the start rather
        // than from the end of the data.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        // artist, album, year and type are also checked one by one, beyond what isSameAs compares.
        assertTrue(copy.isSameAs(item));
        assertEquals("Trio", copy.artist);
        assertEquals("Live", copy.album);
        assertEquals("1999", copy.year);
        assertEquals(AudioItem.SourceType.STREAM, copy.type);
    }

    @Test
    public void onlyTheFirstScreenListsAPlaylistFile() {
        // isExpandable reads the types array and then the files array for a screen. Only the first
        // screen's arrays are expected to name a playlist file to expand.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Shoutcastradio_1621146989_8d577bcd20_track_types,
                R.array.Shoutcastradio_1621146989_8d577bcd20_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(), R.array.Shoutcastradio_1621149511_8885d9dacf_track_types,
                R.array.Shoutcastradio_1621149511_8885d9dacf_track_files));
    }
}
