// Stands in for the content server behind R.string.manuel_destination_loader_url, an outside
// server that can't be had. It answers update checks and download requests from the package
// folders in stubs/server/data/content (destinations, tours/<tourId>, each with its
// packageData.json, and maps/<band>_<tourNo>.mbtiles) and serves each package as a zip built at
// request time.
package de.md.tourenapp.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ContentServer extends StubServers.Handler {

    private static final String NAME = "[A-Za-z0-9_-]+";

    private final Path content;
    private final String zipUrl;

    ContentServer(Path content, int port) {
        this.content = content;
        this.zipUrl = "http://localhost:" + port + "/zip/";
    }

    @Override
    boolean get(HttpExchange exchange, String path) throws IOException {
        return path.startsWith("/zip/") && sendZip(exchange, path.substring("/zip/".length()));
    }

    /**
     * Body keys: "tourId" (a tour id or "destinations") and "version" (the app's, missing when it
     * has none) for an update check; "tourId", "offMaps", "band", "tourNo" for a download.
     * "downloads" is sent only when the app's version is older than the package's.
     */
    @Override
    String answer(String body) throws IOException {
        String tourId = StubServers.value(body, "tourId");
        boolean destinations = "destinations".equals(tourId);
        String folder = destinations ? "destinations" : "tours/" + tourId;
        Path packageData = content.resolve(folder).resolve("packageData.json");
        if (tourId == null || !tourId.matches(NAME) || !Files.isRegularFile(packageData)) {
            return "{\"destinations_exists\":[]}";
        }
        StringBuilder json = new StringBuilder("{\"destinations_exists\":[{\"tourId\":\"" + tourId
                + "\",\"contentcode\":\"" + tourId + "\"}]");
        String packageVersion = StubServers.value(Files.readString(packageData), "version");
        if (older(StubServers.value(body, "version"), packageVersion)) {
            List<String> downloads = new ArrayList<>();
            // Destination files land in <lang>/destinations/, a tour's in <lang>/<code>/<tourId>/.
            downloads.add(download(destinations ? "Destinations" : "", folder, destinations ? "" : tourId));
            String map = StubServers.value(body, "band") + "_" + StubServers.value(body, "tourNo");
            if ("true".equals(StubServers.value(body, "offMaps")) && map.matches(NAME)
                    && Files.isRegularFile(content.resolve("maps").resolve(map + ".mbtiles"))) {
                downloads.add(download("", "maps/" + map + ".mbtiles", tourId));
            }
            json.append(",\"downloads\":[").append(String.join(",", downloads)).append("]");
        }
        return json.append("}").toString();
    }

    /** A missing app version counts as older; versions are numbers. */
    static boolean older(String appVersion, String packageVersion) {
        if (appVersion == null) return true;
        if (packageVersion == null) return false;
        return Long.parseLong(appVersion) < Long.parseLong(packageVersion);
    }

    private String download(String headline, String path, String targetdir) {
        return "{\"headline\":\"" + headline + "\",\"url\":\"" + zipUrl + path + "\",\"targetdir\":\"" + targetdir + "\"}";
    }

    /** Zips a package folder's files, or a single file, with entry names relative to it; false if there is none. */
    private boolean sendZip(HttpExchange exchange, String relative) throws IOException {
        Path source = content.resolve(relative).normalize();
        if (!source.startsWith(content) || !Files.exists(source)) {
            return false;
        }
        Path base = Files.isDirectory(source) ? source : source.getParent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(base.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        StubServers.send(exchange, 200, "application/zip", bytes.toByteArray());
        return true;
    }
}
