/*
 * Keeps a playlist's details and tracks and walks a current index through them. PlaylistBuilder
 * assembles a playlist from resource arrays and expands .pls entries over the network, and
 * PlaylistLoader writes it to JSON and reads it back. The items list is private, so only build()
 * and load() fill it; all other access goes through index-checked getters that return null out of
 * range. The index starts at -1, meaning no current track; setCurrentIndex() jumps to a valid
 * index, while advance() and previous() step by playbackOrder and repeatMode.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, a playback order and a repeat mode.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaybackOrder { SEQUENTIAL, SHUFFLE }

    public enum PlaylistTrigger { AUTOMATIC, MANUAL }

    /**
     * Only AUTOMATIC changes anything, and only together with ONE_TRACK in advance().
     */
    public enum AdvanceReason { MANUAL, AUTOMATIC }

    private static final Random RANDOM = new Random();

    public String id;
    public String title;
    public String description;
    public String author;
    public String category;
    public String imageUrl;
    public String link;
    public String folder;
    public String ownerClassName;
    public PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * The player state of the service playing this list; rows use it to mark the current track.
     */
    public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;

    private final List<AudioItem> items = new ArrayList<>();
    /**
     * -1 means no current track; setCurrentIndex() cannot set it, but advance() does when it runs
     * past the end.
     */
    private int currentIndex = -1;

    /**
     * Nothing is shared between playlists, so there is nothing to repair before comparing them.
     */
    public static void checkIntegrity() {
    }

    /**
     * True when the types array names a playlist file (.pls) that must be expanded.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // A file with no entry in a shorter types array is given a null type; the first playlist
        // file found ends the scan, and an empty files array gives false.
        for (int i = 0; i < files.length; i++) {
            if (AudioItem.SourceType.parse(i < types.length ? types[i] : null, files[i]).isPlaylistFile()) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUrl(int index) {
        AudioItem item = getItem(index);
        // Null both when the index is out of range and when the track itself has no url.
        return item != null ? item.url : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An index out of range leaves the selection as it is.
     */
    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrent() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares with AudioItem.isSameAs and returns the first hit when a track appears more
            // than once.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUrl(String url) {
        for (int i = 0; i < items.size(); i++) {
            // The match is exact and case-sensitive; tracks without a url are skipped, so a null
            // url never matches.
            if (items.get(i).url != null && items.get(i).url.equals(url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two playlists are the same list when their ids match, whatever their tracks.
     */
    public boolean isSameAs(Object other) {
        return other instanceof Playlist && id != null && id.equals(((Playlist) other).id);
    }

    /**
     * Moves to the next track. A track that ends by itself repeats under ONE_TRACK; shuffle picks
     * another track at random; past the last track the list starts over under ALL_TRACKS and
     * otherwise has no current track. Returns whether a track is current afterwards.
     */
    public boolean advance(AdvanceReason reason) {
        // An empty list returns false and leaves the index untouched.
        if (items.isEmpty()) {
            return false;
        }
        // A MANUAL advance under ONE_TRACK, or an AUTOMATIC one with no current track, falls
        // through to the normal step.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // Shuffle ignores repeatMode here, never runs out and always reports a current track.
        if (playbackOrder == PlaybackOrder.SHUFFLE) {
            currentIndex = randomOtherIndex();
            return true;
        }
        // From -1 this starts at the first track. With three tracks, index 2 gives next 3, which
        // becomes 0 under ALL_TRACKS and -1 under OFF or ONE_TRACK.
        int next = currentIndex + 1;
        if (next >= items.size()) {
            next = repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
        currentIndex = next;
        // False exactly when the list ran off its end and has no current track left.
        return next != -1;
    }

    /**
     * Moves to the previous track: before the first one the list wraps to the last under
     * ALL_TRACKS and otherwise stays on the first; shuffle picks another track at random.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (playbackOrder == PlaybackOrder.SHUFFLE) {
            currentIndex = randomOtherIndex();
            return true;
        }
        // With three tracks, going back from index 0, or from -1 with no current track, drops
        // below zero and becomes 2 under ALL_TRACKS and 0 otherwise.
        int previous = currentIndex - 1;
        if (previous < 0) {
            previous = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = previous;
        // Unlike advance(), this always leaves a current track when the list is not empty.
        return true;
    }

    private int randomOtherIndex() {
        // A single track can only repeat itself, and for it the loop below would never end.
        if (items.size() == 1) {
            return 0;
        }
        int index;
        // With two or more tracks at least one index differs, so the loop ends; with no current
        // track the first draw is kept.
        do {
            index = RANDOM.nextInt(items.size());
        } while (index == currentIndex);
        return index;
    }

    /**
     * Collects a playlist's fields and tracks; build() fetches and expands the tracks that name a
     * playlist file. It may be cancelled from another thread while build() runs.
     */
    public static class PlaylistBuilder {
        /**
         * build() moves PENDING to RUNNING and then to DONE; cancel() can set CANCELLED from any
         * state.
         */
        enum State { PENDING, RUNNING, DONE, CANCELLED }

        public String playlistId;
        public String title;
        public String description;
        public String author;
        public String category;
        public String imageUrl;
        public String link;
        public String folder;
        public String ownerClassName;
        public PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
        public PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> tracks = new ArrayList<>();
        /**
         * Volatile, so a cancel() made on another thread is seen by the loop in build().
         */
        private volatile State state = State.PENDING;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String playlistId, String title) {
            this.playlistId = playlistId;
            this.title = title;
        }

        /**
         * Adds the tracks named by four parallel string-array resources.
         */
        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // The files array sets the count, and shorter titles, descriptions or types arrays
            // give empty strings through at(). Repeated calls append.
            for (int i = 0; i < files.length; i++) {
                tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
                        AudioItem.SourceType.parse(at(types, i), files[i])));
            }
            return this;
        }

        private static String at(String[] values, int index) {
            // A null array or an index past its end gives an empty string, never null.
            return values != null && index < values.length ? values[index] : "";
        }

        public Playlist build() {
            // Only PENDING moves to RUNNING, so a builder cancelled before build() stays cancelled
            // and returns null, while a DONE builder can build again.
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
            Playlist playlist = new Playlist();
            playlist.id = playlistId;
            playlist.title = title;
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.folder = folder;
            playlist.ownerClassName = ownerClassName;
            playlist.playbackOrder = playbackOrder;
            playlist.repeatMode = repeatMode;
            // Each call makes a new Playlist with current index -1; tracks that need no expansion
            // are the same AudioItem objects the builder holds.
            for (AudioItem track : tracks) {
                // Cancellation is checked between tracks, so a cancel during a slow expand() takes
                // effect only after that fetch returns.
                if (isCancelled()) {
                    return null;
                }
                if (track.type.isPlaylistFile()) {
                    try {
                        // The expanded streams take the playlist-file track's place and keep the
                        // list's order.
                        playlist.items.addAll(expand(track));
                    } catch (IOException e) {
                        // A failed fetch drops only that entry; the rest of the list is still
                        // built.
                        e.printStackTrace();
                    }
                } else {
                    playlist.items.add(track);
                }
            }
            // Checked again so that a cancel during the last track still gives null.
            if (isCancelled()) {
                return null;
            }
            state = State.DONE;
            return playlist;
        }

        /**
         * Reads a .pls (FileN=, TitleN=) file and returns its streams; an entry without its own
         * title takes the track's.
         */
        static List<AudioItem> expand(AudioItem track) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(track.url).openConnection();
            // Fifteen seconds each for the connection and for every read, so a silent server ends
            // in an IOException rather than an endless wait.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            List<String> urls = new ArrayList<>();
            List<String> names = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    // Keys are matched in lower case, but values are cut from the original line,
                    // so URLs keep their case.
                    String lower = line.toLowerCase(java.util.Locale.ROOT);
                    int eq = line.indexOf('=');
                    // Lines without '=', such as the [playlist] header, are skipped.
                    if (eq < 0) {
                        continue;
                    }
                    // For example, "File2=abc" gives the number "2" and puts "abc" in urls slot 1.
                    // Keys such as NumberOfEntries or Length1 start with neither prefix and are
                    // ignored.
                    if (lower.startsWith("file")) {
                        put(urls, lower.substring(4, eq), line.substring(eq + 1).trim());
                    } else if (lower.startsWith("title")) {
                        put(names, lower.substring(5, eq), line.substring(eq + 1).trim());
                    }
                }
            } finally {
                connection.disconnect();
            }
            List<AudioItem> result = new ArrayList<>();
            // Entries come out in number order, not line order; File1 and File3 with no File2
            // leave a null slot that is skipped.
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i) == null) {
                    continue;
                }
                // Titles pair with urls by number only, so a Title with no matching File is
                // dropped.
                String name = i < names.size() && names.get(i) != null && names.get(i).length() > 0 ? names.get(i) : track.title;
                result.add(new AudioItem(urls.get(i), name, track.description, AudioItem.SourceType.STREAM));
            }
            return result;
        }

        private static void put(List<String> list, String number, String value) {
            int index;
            try {
                // Numbers are 1-based, so "1" fills slot 0; a non-number, such as the empty one in
                // "File=x", is dropped, and "File0" gives -1 and is dropped too.
                index = Integer.parseInt(number.trim()) - 1;
            } catch (NumberFormatException e) {
                return;
            }
            if (index < 0) {
                return;
            }
            // Pads with nulls up to the slot; expand() skips url slots left null.
            while (list.size() <= index) {
                list.add(null);
            }
            // A repeated number overwrites the earlier value.
            list.set(index, value);
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    /**
     * Reads and writes a playlist as JSON in the app's files folder, with the time it was saved.
     */
    public static class PlaylistLoader {
        /**
         * start() moves PENDING to RUNNING and finish() moves RUNNING to DONE, so neither one ever
         * leaves DONE, FAILED or CANCELLED.
         */
        public enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile State state = State.PENDING;
        /**
         * When the file read by load() was saved, in epoch milliseconds.
         */
        public long savedTime;
        /**
         * The playlist given to the constructor, or the last one load() fully parsed; with the
         * no-argument constructor it is null until then.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when there is no such file and IOException when it cannot
         * be read as a playlist.
         */
        public void load(Context context, String filename) throws IOException {
            start();
            // The file lives in the app's private files folder and is resolved by name through
            // getFileStreamPath.
            File file = context.getFileStreamPath(filename);
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
            StringBuilder text = new StringBuilder();
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    text.append(buffer, 0, n);
                }
                JSONObject json = new JSONObject(text.toString());
                Playlist loaded = new Playlist();
                // id, playbackOrder, repeatMode, tracks, savedTime and each track's url and type
                // are required; a missing one throws JSONException, and the load fails.
                loaded.id = json.getString("id");
                // An absent optional key comes back as null, which matches save() leaving null
                // fields out.
                loaded.title = json.optString("title", null);
                loaded.description = json.optString("description", null);
                loaded.author = json.optString("author", null);
                loaded.category = json.optString("category", null);
                loaded.imageUrl = json.optString("imageUrl", null);
                loaded.link = json.optString("link", null);
                loaded.folder = json.optString("folder", null);
                loaded.ownerClassName = json.optString("ownerClassName", null);
                // An unknown enum name throws IllegalArgumentException, which also fails the load;
                // renaming a constant makes older files unreadable.
                loaded.playbackOrder = PlaybackOrder.valueOf(json.getString("playbackOrder"));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    loaded.items.add(new AudioItem(track.getString("url"), track.optString("title", null),
                            track.optString("description", null), AudioItem.SourceType.valueOf(track.getString("type"))));
                }
                // savedTime and the playlist are replaced only after the whole file has parsed, so
                // a failed load keeps the earlier values.
                savedTime = json.getLong("savedTime");
                playlist = loaded;
            } catch (JSONException | IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException("Unreadable playlist " + filename, e);
            }
            finish();
        }

        public void save(Context context, String filename) throws IOException {
            start();
            try {
                JSONObject json = new JSONObject();
                // put is used for the required keys and putOpt, which skips nulls, for the
                // optional ones; enums are stored by name for valueOf in load().
                json.put("id", playlist.id);
                json.putOpt("title", playlist.title);
                json.putOpt("description", playlist.description);
                json.putOpt("author", playlist.author);
                json.putOpt("category", playlist.category);
                json.putOpt("imageUrl", playlist.imageUrl);
                json.putOpt("link", playlist.link);
                json.putOpt("folder", playlist.folder);
                json.putOpt("ownerClassName", playlist.ownerClassName);
                json.put("playbackOrder", playlist.playbackOrder.name());
                json.put("repeatMode", playlist.repeatMode.name());
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject track = new JSONObject();
                    track.put("url", item.url);
                    track.putOpt("title", item.title);
                    track.putOpt("description", item.description);
                    track.put("type", item.type.name());
                    tracks.put(track);
                }
                json.put("tracks", tracks);
                // Taken just before the write and stored in the file, so load() reads back the
                // same value.
                savedTime = System.currentTimeMillis();
                json.put("savedTime", savedTime);
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(context.getFileStreamPath(filename)), StandardCharsets.UTF_8)) {
                    writer.write(json.toString());
                }
            } catch (JSONException e) {
                // A JSON error marks the loader FAILED before it is rethrown as an IOException.
                state = State.FAILED;
                throw new IOException(e);
            }
            finish();
        }

        private void start() {
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
        }

        private void finish() {
            if (state == State.RUNNING) {
                state = State.DONE;
            }
        }

        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }
    }
}
