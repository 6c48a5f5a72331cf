// Replacement for the offline-data download server, the host DownloadService fetches the offline
// classifier's model archive from (the app reads its base URL from the system property
// scanner.offlinedata.url). It runs on this machine and holds one version of the offline data: the
// model files in the offline data folder (the system property scanner.offline.data, default
// src/main/offline-data, the folder the inference server replacement reads too). Over HTTP:
// - GET /<name>.zip: a zip archive of the folder's files;
// - GET /<file>: that file of the folder as it is;
// - anything else: 404.
// A "Range: bytes=<from>-" request gets the rest from that byte on (206), so a paused download resumes.
package offlinedataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class OfflineDataServer {
    public static final String URL_PROPERTY = "scanner.offlinedata.url";
    public static final String FOLDER_PROPERTY = "scanner.offline.data";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final File folder;

    private OfflineDataServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves [folder] on [port] of this machine (0: any free port). */
    public static OfflineDataServer start(File folder, int port) throws IOException {
        return new OfflineDataServer(folder, port);
    }

    /** Serves the default folder on a free port and points the app's setting at it. */
    public static OfflineDataServer startForApp() throws IOException {
        OfflineDataServer server = start(defaultFolder(), 0);
        System.setProperty(URL_PROPERTY, server.baseUrl());
        return server;
    }

    public static File defaultFolder() {
        return new File(System.getProperty(FOLDER_PROPERTY, "src/main/offline-data"));
    }

    /** The base URL, ending in '/'. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = "GET".equals(exchange.getRequestMethod()) ? content(exchange.getRequestURI().getPath().substring(1)) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                from = (int) Math.min(Long.parseLong(matcher.group(1)), body.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from == 0 ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        } finally {
            exchange.close();
        }
    }

    /** The bytes served for [name], or null when there is nothing of that name. */
    private byte[] content(String name) throws IOException {
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        File file = new File(folder, name);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        File[] files = folder.listFiles(File::isFile);
        if (!name.endsWith(".zip") || files == null) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File member : files) {
                ZipEntry entry = new ZipEntry(member.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(member.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the server in the foreground: java offlinedataserver.OfflineDataServer [port] [folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8719;
        File folder = args.length > 1 ? new File(args[1]) : defaultFolder();
        System.out.println("Offline data server: " + start(folder, port).baseUrl() + " serving " + folder.getAbsolutePath());
    }
}
