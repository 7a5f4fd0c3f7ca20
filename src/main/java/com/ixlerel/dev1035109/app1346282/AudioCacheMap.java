/*
 * Keeps cache entries in a LinkedHashMap ordered by access, so every lookup through get moves an
 * entry to the young end and trim removes from the old end once the size passes maxItems. Entries
 * are created on demand by the setters through item(), and status changes reach the listener
 * outside the lock. writeTo and readFrom store the map in a versioned binary form, and mergeFrom
 * joins another map's entries into this one.
 */
package com.ixlerel.dev1035109.app1346282;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The entries of one cache file, by url. Past its size the least recently used entries go, with
 * their files.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteResult(String key, String path, boolean result);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    private static final int FORMAT_VERSION = 1;

    DeleteListener deleteCallback;
    CacheListener listener;
    private final int maxItems;
    /**
     * The third argument true orders entries by access instead of insertion; containsKey does not
     * count as an access, but get does.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int maxItems, DeleteListener deleteCallback) {
        this.maxItems = maxItems;
        this.deleteCallback = deleteCallback;
    }

    /**
     * The folder cached files go to: "audio" in the app's cache folder.
     */
    public String getDirectory() {
        return new File(Connectivity.application().getCacheDir(), "audio").getPath();
    }

    /**
     * A file name for a url: its hash in hex, with the url's extension.
     */
    public String generatePath(String url) {
        // For a url ending in "/Song.MP3?v=2" the name becomes "Song.MP3", the extension ".mp3",
        // and the result the url's hash as eight hex digits followed by ".mp3". An extension of
        // more than four characters after the dot is dropped, and a negative hash still prints as
        // eight digits.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot).toLowerCase(Locale.ROOT) : "";
        return String.format(Locale.ROOT, "%08x", url.hashCode()) + extension;
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /**
     * True when the entry has a file recorded.
     */
    public synchronized boolean containsItem(String key) {
        CacheItem item = items.get(key);
        return item != null && item.filePath.length() > 0;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key yields CacheItem.empty() and is not added, unlike the setters, which
        // create the entry.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized String getPath(String key) {
        return getItem(key).filePath;
    }

    public String getName(String key) {
        return new File(getPath(key)).getName();
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    public synchronized void setPath(String key, String subPath) {
        // Only the file name part is passed in; it is stored joined under getDirectory().
        item(key).filePath = new File(getDirectory(), subPath).getPath();
    }

    public synchronized void setSize(String key, int sizeInKb) {
        item(key).sizeInKb = sizeInKb;
    }

    public synchronized void setFlag(String key, boolean cached) {
        item(key).cached = cached;
    }

    public void setStatus(String key, CacheItem.CacheStatus status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(key);
            // The listener is called after the lock is released, and only when the status actually
            // changed.
            changed = item.status != status;
            item.status = status;
        }
        if (changed && listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    public void setStatusAndSize(String key, int sizeInKb, CacheItem.CacheStatus status) {
        setSize(key, sizeInKb);
        setStatus(key, status);
    }

    /**
     * Adds the other map's entries that this one does not have.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        synchronized (other) {
            // The other map is copied under its own lock and merged under this one, so the two
            // locks are not held together here; the copy shares the same CacheItem objects.
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Existing entries win; only keys this map lacks are added.
                if (!items.containsKey(entry.getKey())) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
        trim();
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            // Adding a new key can push the size past maxItems, so the oldest entries are evicted
            // right away.
            trim();
        }
        return item;
    }

    /**
     * Drops the least recently used entries past the size, deleting their files.
     */
    private synchronized void trim() {
        Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
        while (items.size() > maxItems && eldest.hasNext()) {
            Map.Entry<String, CacheItem> entry = eldest.next();
            eldest.remove();
            String path = entry.getValue().filePath;
            File file = new File(path);
            // An entry with no recorded file, or whose file is already gone, is dropped silently;
            // the listener hears only about attempted deletions, with whether they worked.
            if (path.length() > 0 && file.exists()) {
                boolean deleted = file.delete();
                if (deleteCallback != null) {
                    deleteCallback.onDeleteResult(entry.getKey(), path, deleted);
                }
            }
        }
    }

    synchronized void writeTo(DataOutputStream out) throws IOException {
        // Layout: version, count, then per entry key, path, cached flag, status name and size;
        // readFrom must read the same fields in the same order.
        out.writeInt(FORMAT_VERSION);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            out.writeBoolean(item.cached);
            out.writeUTF(item.status.name());
            out.writeInt(item.sizeInKb);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        if (in.readInt() != FORMAT_VERSION) {
            throw new IOException("Unknown cache format");
        }
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        // Entries are put directly, not through item(), so reading never trims, and they keep the
        // written order, eldest first, which preserves their recency. A negative count reads no
        // entries.
        for (int count = in.readInt(); count > 0; count--) {
            String key = in.readUTF();
            CacheItem item = new CacheItem();
            item.filePath = in.readUTF();
            item.cached = in.readBoolean();
            try {
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            item.sizeInKb = in.readInt();
            map.items.put(key, item);
        }
        return map;
    }
}
