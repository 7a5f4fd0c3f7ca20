/*
 * Callers run openConnection first, which already has the status code. They may then test the
 * reply with isUnacceptable before passing the same connection to download, which always
 * disconnects it. Progress goes to a ProgressListener that can stop the copy.
 */
package com.ixlerel.dev1035109.app1346282;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * FileDownloader's HTTP side: opens a connection, checks its content type, and copies the body
 * to a file while reporting progress.
 */
public class HttpDownloader {

    /**
     * Told the total size first, then the bytes read so far after each read; returning true from
     * onProgress stops the copy and deletes the partial file.
     */
    public interface ProgressListener {
        void setTotalBytes(long bytes);

        int bufferSize();

        boolean onProgress(long downloadedBytes);
    }

    /**
     * Opens url with the given Accept header and extra headers; an HTTP error status throws.
     */
    public static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers,
                                                   int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setInstanceFollowRedirects(true);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // getResponseCode sends the request; codes 400 and up disconnect and throw, so a returned
        // connection always has a non-error status.
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    /**
     * True when the response's content type, parameters aside, is one of the given types.
     */
    public static boolean isUnacceptable(HttpURLConnection connection, Collection<String> mimeTypes) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        int semicolon = type.indexOf(';');
        // For example "Audio/MPEG; charset=x" becomes "audio/mpeg" before the lookup, so entries
        // in mimeTypes must be lower case.
        type = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.ROOT);
        return mimeTypes.contains(type);
    }

    public static void download(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
        // An unknown length comes back as -1 and is passed on as 0.
        listener.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = 0;
        boolean copied = false;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // bufferSize must be above zero; each read fills at most that many bytes.
            byte[] buffer = new byte[listener.bufferSize()];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                total += n;
                // Returning here leaves copied false, so the finally block deletes the partial
                // file.
                if (listener.onProgress(total)) {
                    return;
                }
            }
            copied = true;
        } finally {
            // Disconnect runs on every exit, including a stop or an exception, so download owns
            // the connection once called.
            connection.disconnect();
            // A copy that was stopped or failed midway leaves no partial file to be taken as cached.
            if (!copied) {
                file.delete();
            }
        }
    }
}
