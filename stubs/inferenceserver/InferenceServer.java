// Replaces the inference server of the online classification (the app maker's own web service; no registry
// serves it): a small HTTP server on this machine (the JDK's com.sun.net.httpserver) that classifies each
// uploaded image with the same stand-in models as the offline classifier.
//
//   POST /session  -> {"session_token": "<new random token>"}
//   POST /predict  multipart parts "api_version", "img" (the image file), "session_id"; header Session-Token
//                  -> {"request_id": "...", "open_world": [{"breed_key": k, "confidence": c}, ...],
//                      "closed_world": [...]}, one entry per label of each model, in label order. Each k is the
//                      label encoded for the session: its UTF-8 bytes XOR the token's bytes (repeated), in
//                      URL-safe Base64 without padding.
//   Errors: an unknown or missing token 401, a missing or unreadable image 400, another path 404. Every
//   answer has the header Request-Id.
//
// Models: the offline model files combined_world_{open,closed}_2020-03-26_10-41-31_Kqw.tflite in the folder
// named by the system property "scanner.offline.data" (default src/main/offline-data); each file's header
// names its labels in a line "labels=a,b,...". An image is scaled to 299 x 299 and fed as (channel - 128) / 128,
// as the app's offline classifier does.
package inferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.tensorflow.lite.Interpreter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class InferenceServer {
    private static final int SIDE = 299;
    private static final float MEAN = 128f;
    private static final float STD = 128f;
    private static String url;

    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    private final Model openWorld;
    private final Model closedWorld;

    private InferenceServer(File dataDir) throws IOException {
        openWorld = new Model(new File(dataDir, "combined_world_open_2020-03-26_10-41-31_Kqw.tflite"));
        closedWorld = new Model(new File(dataDir, "combined_world_closed_2020-03-26_10-41-31_Kqw.tflite"));
    }

    /** Starts the server once per process on a free local port; returns its base URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                InferenceServer server = new InferenceServer(new File(System.getProperty("scanner.offline.data", "src/main/offline-data")));
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", server::handle);
                http.start();
                url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException("Could not start the inference server replacement", e);
            }
        }
        return url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().add("Request-Id", requestId);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/session")) {
                byte[] token = new byte[16];
                new SecureRandom().nextBytes(token);
                String session = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
                sessions.add(session);
                answer(exchange, 200, "{\"session_token\": \"" + session + "\"}");
            } else if (path.equals("/predict")) {
                String session = exchange.getRequestHeaders().getFirst("Session-Token");
                if (session == null || !sessions.contains(session)) {
                    answer(exchange, 401, "{\"error\": \"unknown session\"}");
                    return;
                }
                byte[] image = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body).get("img");
                BufferedImage decoded = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
                if (decoded == null) {
                    answer(exchange, 400, "{\"error\": \"no readable image in part img\"}");
                    return;
                }
                ByteBuffer input = input(decoded);
                answer(exchange, 200, "{\"request_id\": \"" + requestId + "\", \"open_world\": "
                        + openWorld.classify(input, session) + ", \"closed_world\": " + closedWorld.classify(input, session) + "}");
            } else {
                answer(exchange, 404, "{\"error\": \"no such path\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int from = headersEnd + 4;
                byte[] data = new byte[Math.max(0, next - 2 - from)];
                System.arraycopy(body, from, data, 0, data.length);
                parts.put(name, data);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The image scaled to SIDE x SIDE, as floats (channel - MEAN) / STD in R, G, B order. */
    private static ByteBuffer input(BufferedImage image) {
        BufferedImage scaled = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, SIDE, SIDE, null);
        g.dispose();
        ByteBuffer buffer = ByteBuffer.allocateDirect(SIDE * SIDE * 3 * 4).order(ByteOrder.nativeOrder());
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int pixel = scaled.getRGB(x, y);
                buffer.putFloat(((pixel >> 16 & 0xFF) - MEAN) / STD);
                buffer.putFloat(((pixel >> 8 & 0xFF) - MEAN) / STD);
                buffer.putFloat(((pixel & 0xFF) - MEAN) / STD);
            }
        }
        return buffer;
    }

    /** One model file and the labels its header names. */
    private static final class Model {
        final Interpreter interpreter;
        final String[] labels;

        Model(File file) throws IOException {
            interpreter = new Interpreter(file);
            String labelLine = null;
            try (InputStream in = Files.newInputStream(file.toPath())) {
                for (String line : new String(in.readNBytes(4096), StandardCharsets.ISO_8859_1).split("\r?\n")) {
                    if (line.startsWith("labels=")) labelLine = line.substring(7).trim();
                }
            }
            if (labelLine == null) throw new IOException("The model file " + file + " names no labels.");
            labels = labelLine.split(",");
        }

        synchronized String classify(ByteBuffer input, String session) {
            float[][] output = new float[1][labels.length];
            interpreter.run(input, output);
            byte[] token = session.getBytes(StandardCharsets.UTF_8);
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < labels.length; i++) {
                byte[] key = labels[i].getBytes(StandardCharsets.UTF_8);
                for (int k = 0; k < key.length; k++) key[k] ^= token[k % token.length];
                if (i > 0) json.append(", ");
                json.append("{\"breed_key\": \"").append(Base64.getUrlEncoder().withoutPadding().encodeToString(key))
                        .append("\", \"confidence\": ").append(output[0][i]).append('}');
            }
            return json.append(']').toString();
        }
    }
}
