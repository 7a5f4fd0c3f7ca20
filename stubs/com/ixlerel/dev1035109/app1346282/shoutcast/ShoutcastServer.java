/*
 * Runs one HTTP station on daemon threads, with a single context that picks the reply by path. The
 * map of open stream connections, guarded by the object's lock, feeds both the 7.html figures and
 * the peak count. start must follow construction before any request is served.
 */
package com.ixlerel.dev1035109.app1346282.shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a SHOUTcast server, which cannot be had here: one station on this machine that
 * the radio screens' track arrays point at (127.0.0.1, port 8000 by default). It serves
 * - the audio stream (any path but the two below): an endless 16-bit mono WAV tone with the
 *   usual icy headers;
 * - /7.html: "current,status,peak,max,unique,bitrate,song title", figured from its own state:
 *   the open stream connections, the most ever open at once, the listener limit, the distinct
 *   client addresses among the open connections, the stream's bitrate and the song of the
 *   moment from its own list;
 * - /listen.pls: the station's playlist file, naming its own stream url.
 * Run it alone with: java ShoutcastServer [port].
 */
public class ShoutcastServer {
    public static final int DEFAULT_PORT = 8000;
    public static final String STATION_NAME = "Loopback FM";
    static final int MAX_LISTENERS = 32;
    static final int SAMPLE_RATE = 8000;
    static final int BITRATE_KBPS = SAMPLE_RATE * 16 / 1000;
    static final String[] SONGS = {"Loopback Trio - Localhost Blues", "The Packets - Round Trip", "Port 8000 - Keep Alive"};
    static final long SONG_MILLIS = 60_000L;

    private final HttpServer server;
    private final long startMillis = System.currentTimeMillis();
    private final Map<HttpExchange, String> listeners = new HashMap<>();
    private int peakListeners;

    public ShoutcastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shoutcast");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    public ShoutcastServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getStreamUrl() {
        return "http://127.0.0.1:" + getPort() + "/stream";
    }

    /**
     * The song playing now: the list goes round, one song a minute.
     */
    public String currentSong() {
        return SONGS[(int) ((System.currentTimeMillis() - startMillis) / SONG_MILLIS % SONGS.length)];
    }

    public synchronized int currentListeners() {
        return listeners.size();
    }

    /**
     * The 7.html line: current,status,peak,max,unique,bitrate,song.
     */
    public synchronized String sevenHtml() {
        long unique = listeners.values().stream().distinct().count();
        // The status field here is always 1, whereas a real SHOUTcast server reports 0 while no
        // source is connected.
        return "<html><body>" + listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + "," + unique + ","
                + BITRATE_KBPS + "," + currentSong() + "</body></html>";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/7.html")) {
            send(exchange, "text/html", sevenHtml());
        } else if (path.endsWith(".pls")) {
            send(exchange, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + getStreamUrl() + "\nTitle1="
                    + STATION_NAME + "\nLength1=-1\nVersion=2\n");
        } else {
            stream(exchange);
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (listeners.size() >= MAX_LISTENERS) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            listeners.put(exchange, exchange.getRemoteAddress().getAddress().getHostAddress());
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        // The stream is a generated WAV tone, whereas a real SHOUTcast server relays what its
        // source sends, usually MP3 or AAC.
        exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
        exchange.getResponseHeaders().set("icy-name", STATION_NAME);
        exchange.getResponseHeaders().set("icy-genre", "Various");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
        exchange.getResponseHeaders().set("icy-pub", "0");
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            out.write(wavHeader());
            byte[] chunk = new byte[SAMPLE_RATE / 10 * 2];
            for (long sample = 0; ; ) {
                for (int i = 0; i < chunk.length; i += 2, sample++) {
                    short value = (short) (Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE) * 8000);
                    chunk[i] = (byte) value;
                    chunk[i + 1] = (byte) (value >> 8);
                }
                out.write(chunk);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // The listener hung up.
        } finally {
            synchronized (this) {
                listeners.remove(exchange);
            }
            exchange.close();
        }
    }

    /**
     * A WAV header for an endless 16-bit mono PCM stream.
     */
    private static byte[] wavHeader() {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return header.array();
    }

    public static void main(String[] args) throws IOException {
        ShoutcastServer server = new ShoutcastServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println(STATION_NAME + " on " + server.getStreamUrl());
    }
}
