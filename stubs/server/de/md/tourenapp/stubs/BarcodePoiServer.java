// Stands in for the barcode POI server behind R.string.barcode_poi_loader_url, an outside server
// that can't be had. It answers a scanned code with that code's POI entries in the asked language
// from stubs/server/data/barcode/<code>/<language>.json, and serves the entries' images from
// stubs/server/data/barcode/img.
package de.md.tourenapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class BarcodePoiServer implements HttpHandler {

    private final Path barcode;

    BarcodePoiServer(Path barcode) {
        this.barcode = barcode;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                StubServers.sendJson(exchange, answer(StubServers.value(body, "code"), StubServers.value(body, "language")));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/img/[A-Za-z0-9_-]+\\.png")
                    && Files.isRegularFile(barcode.resolve(path.substring(1)))) {
                StubServers.send(exchange, 200, "image/png", Files.readAllBytes(barcode.resolve(path.substring(1))));
            } else {
                StubServers.send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A code that is not all digits is invalid ("502"); a code without a data folder is not found
     * ("501"). A language without its own file gets the German entries.
     */
    private String answer(String code, String language) throws IOException {
        if (code == null || !code.matches("[0-9]+")) {
            return "{\"code\":\"502\"}";
        }
        Path entries = barcode.resolve(code).resolve((language != null && language.matches("[a-z]{2}") ? language : "de") + ".json");
        if (!Files.isRegularFile(entries)) {
            entries = barcode.resolve(code).resolve("de.json");
        }
        return Files.isRegularFile(entries) ? Files.readString(entries) : "{\"code\":\"501\"}";
    }
}
