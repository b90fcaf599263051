package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, not the real one: a plain JDK HTTP server on localhost. Each API method
 * is the path {@code /exam_friend/api/<method>}, taking a JSON body or a multipart body (a JSON text part
 * plus an optional file part); uploaded files are served back at {@code /exam_friend/api/uploads/<name>}.
 * The data and the operations are in {@link Store}; the settings (port, data dir, admin) in server.properties.
 */
public final class Backend {

    static final String BASE = "/exam_friend/api/";
    static final String DEFAULT_SETTINGS = "stubs/server/server.properties";

    private final HttpServer server;
    private final Store store;
    private final Path dataDir;
    private boolean log;

    private Backend(HttpServer server, Store store, Path dataDir) {
        this.server = server;
        this.store = store;
        this.dataDir = dataDir;
    }

    /** Starts on port (0 = a free one) with its data in dataDir, the admin account read from server.properties. */
    public static Backend start(int port, Path dataDir) {
        return start(port, dataDir, settings(Path.of(DEFAULT_SETTINGS)));
    }

    public static Backend start(int port, Path dataDir, Properties settings) {
        try {
            Files.createDirectories(dataDir);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Backend backend = new Backend(server, Store.open(dataDir, settings), dataDir);
            server.createContext(BASE, backend::handle);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    static Properties settings(Path file) {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the backend settings " + file.toAbsolutePath(), e);
        }
        return settings;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.length() > BASE.length() ? path.substring(BASE.length()) : "";
        try {
            if (name.startsWith("uploads/")) {
                serveFile(exchange, name);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject in = new JsonObject();
            Store.Upload file = null;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) {
                file = parseMultipart(body, boundary.group(1), in);
            } else if (body.length > 0) {
                in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            answer(exchange, name, store.call(name, in, file));
        } catch (JsonParseException | IllegalStateException e) {
            answer(exchange, name, Store.reply("failed", "The request is not a JSON object: " + e.getMessage(), null));
        } catch (RuntimeException e) {
            answer(exchange, name, Store.reply("failed", "Server error: " + e, null));
        } finally {
            exchange.close();
        }
    }

    /** Reads each part: a file part (one with a filename) is the upload; a text part holding JSON is merged into in. */
    private static Store.Upload parseMultipart(byte[] body, String boundary, JsonObject in) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload file = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                file = new Store.Upload(fileName.group(1).isEmpty() ? "file" : fileName.group(1), content);
            } else {
                String text = new String(content, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
                } else if (name.find()) {
                    in.addProperty(name.group(1), text);
                }
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path root = dataDir.resolve("uploads").toAbsolutePath().normalize();
        Path file = dataDir.resolve(name).toAbsolutePath().normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json; charset=utf-8",
                    Store.GSON.toJson(Store.reply("failed", "No such file: " + name, null)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        if (log) System.out.println("GET " + name);
    }

    private void answer(HttpExchange exchange, String name, Map<String, Object> reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Store.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        if (log) System.out.println(name + " -> " + reply.get("status") + ": " + reply.get("status_message"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Starts on the port and data dir of the settings file (first argument, default stubs/server/server.properties). */
    public static void main(String[] args) {
        Properties settings = settings(Path.of(args.length > 0 ? args[0] : DEFAULT_SETTINGS));
        int port = Integer.parseInt(settings.getProperty("port", "8080").trim());
        Path dataDir = Path.of(settings.getProperty("data.dir", "target/backend-data").trim());
        Backend backend = start(port, dataDir, settings);
        backend.log = true;
        System.out.println("Stand-in backend (not the real one) at " + backend.baseUrl() + ", data in "
                + dataDir.toAbsolutePath() + ", admin " + settings.getProperty("admin.email"));
    }
}
