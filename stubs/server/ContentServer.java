// Stand-in for the app's content server (not had here): a small HTTP server on the loopback
// interface that answers the app's requests from the files under stubs/server/data.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers:
 * - POST .../KKkeyboard.php (form PName): the remote configuration, data/config/PName.txt;
 * - POST .../GetData.php: a list by the form's value, fregment (".json" dropped) or IsSpecial
 *   (as "Special"), data/getdata/NAME.json;
 * - GET any other path: the file of that path under data/ (json lists, previews, zips, fonts,
 *   sounds).
 * Repeated slashes in a path count as one.
 */
public class ContentServer {

    public static final int PORT = 8765;

    public final File dataDir;
    public HttpServer server;

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(new File(args.length > 0 ? args[0] : "stubs/server/data")).start();
    }

    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            File file;
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("KKkeyboard.php")) {
                file = new File(dataDir, "config/" + form(exchange).get("PName") + ".txt");
            } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("GetData.php")) {
                file = new File(dataDir, "getdata/" + listName(form(exchange)) + ".json");
            } else {
                file = new File(dataDir, path);
            }
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
            System.out.println("content stand-in: " + exchange.getRequestMethod() + " " + path + " -> " + (found ? file.getName() : "404"));
            if (!found) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    public static String listName(Map<String, String> form) {
        if (form.containsKey("value")) {
            return form.get("value");
        }
        if (form.containsKey("fregment")) {
            return form.get("fregment").replace(".json", "");
        }
        return "true".equals(form.get("IsSpecial")) ? "Special" : "";
    }

    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
