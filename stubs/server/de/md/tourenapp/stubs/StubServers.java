// Launcher for the two stub servers that stand in for the app's outside servers (ContentServer,
// BarcodePoiServer). Tests and the start host call start(); data comes from stubs/server/data,
// resolved against the working directory (the project folder).
package de.md.tourenapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServers {

    public static final int CONTENT_PORT = 18080;
    public static final int BARCODE_POI_PORT = 18081;
    static final Path DATA = Paths.get("stubs", "server", "data");

    private static boolean started = false;

    private StubServers() {
    }

    /**
     * Starts both servers on localhost once; later calls return at once. The server threads are
     * daemons, so they never keep a JVM alive.
     */
    public static synchronized void start() {
        if (started) return;
        Thread starter = new Thread(() -> {
            serve(CONTENT_PORT, new ContentServer(DATA.resolve("content"), CONTENT_PORT));
            serve(BARCODE_POI_PORT, new BarcodePoiServer(DATA.resolve("barcode")));
        });
        // Threads inherit the daemon flag of their creator, so the servers' own threads are
        // created from this daemon thread.
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    private static void serve(int port, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (BindException e) {
            // The port is served already, e.g. by this class loaded again in another class loader.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The string value of a top-level key of a flat JSON object, or null if absent or null. */
    static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Both servers' dispatch: a POST gets answer's JSON, a GET what get sends; anything else 404. */
    abstract static class Handler implements HttpHandler {

        abstract String answer(String body) throws IOException;

        /** Sends the resource at the path; false if there is none. */
        abstract boolean get(HttpExchange exchange, String path) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    send(exchange, 200, "application/json; charset=utf-8", answer(body).getBytes(StandardCharsets.UTF_8));
                } else if (!"GET".equals(exchange.getRequestMethod()) || !get(exchange, exchange.getRequestURI().getPath())) {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } finally {
                exchange.close();
            }
        }
    }
}
