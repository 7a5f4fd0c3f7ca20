/*
 * Fetches a SHOUTcast status page on a background thread and parses it with ShoutcastInfo.parse.
 * Any problem is recorded in statusMessage and statusCode during the background step.
 * onPostExecute then runs on the main thread and reports the status first, followed by the parsed
 * figures or null.
 */
package com.ixlerel.dev1035109.app1346282;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the 7.html page of the SHOUTcast server that serves a stream url, and reports the
 * station's figures to its listener.
 */
public class MetadataFetchTask extends AsyncTask<String, Void, ShoutcastInfo> implements Cancellable {

    /**
     * Status codes: -1 the page could not be fetched, -3 it holds no figures.
     */
    static final int STATUS_FETCH_FAILED = -1;
    static final int STATUS_NO_FIGURES = -3;
    /**
     * The read loop stops once at least this many bytes are held, so the body can run up to 1023
     * bytes past it.
     */
    private static final int MAX_BYTES = 16 * 1024;

    /**
     * Gets a status message before the figures; onInfoReceived always follows, with null after a
     * failed fetch.
     */
    public interface Listener {
        void onInfoReceived(ShoutcastInfo info);

        void onStatus(String message, int code);
    }

    private final Listener listener;
    private String statusMessage;
    private int statusCode;

    public MetadataFetchTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... urls) {
        try {
            URL stream = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast answers a player's agent with the stream itself, a browser's with the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; out.size() < MAX_BYTES && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // ISO-8859-1 maps every byte to one character, so decoding cannot fail on any
                // body.
                body = out.toString("ISO-8859-1");
            } finally {
                connection.disconnect();
            }
            ShoutcastInfo info = ShoutcastInfo.parse(body);
            // parse returns the shared empty instance when it finds nothing. The status is set,
            // but that empty info, not null, is still returned.
            if (info == ShoutcastInfo.empty()) {
                statusMessage = "No station figures in " + connection.getURL();
                statusCode = STATUS_NO_FIGURES;
            }
            return info;
        } catch (IOException | IndexOutOfBoundsException e) {
            // Both exception kinds end as a failed fetch with a null result.
            statusMessage = e.toString();
            statusCode = STATUS_FETCH_FAILED;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (statusMessage != null) {
            listener.onStatus(statusMessage, statusCode);
        }
        listener.onInfoReceived(info);
    }
}
