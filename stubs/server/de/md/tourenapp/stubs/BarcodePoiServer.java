// Stands in for the barcode POI server behind R.string.barcode_poi_loader_url, an outside server
// that can't be had. It answers a scanned code with that code's POI entries in the asked language
// from stubs/server/data/barcode/<code>/<language>.json, and serves the entries' images from
// stubs/server/data/barcode/img.
package de.md.tourenapp.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

class BarcodePoiServer extends StubServers.Handler {

    private final Path barcode;

    BarcodePoiServer(Path barcode) {
        this.barcode = barcode;
    }

    @Override
    boolean get(HttpExchange exchange, String path) throws IOException {
        if (!path.matches("/img/[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(barcode.resolve(path.substring(1)))) {
            return false;
        }
        StubServers.send(exchange, 200, "image/png", Files.readAllBytes(barcode.resolve(path.substring(1))));
        return true;
    }

    /**
     * A code that is not all digits is invalid ("502"); a code without a data folder is not found
     * ("501"). A language without its own file gets the German entries.
     */
    @Override
    String answer(String body) throws IOException {
        String code = StubServers.value(body, "code");
        String language = StubServers.value(body, "language");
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
