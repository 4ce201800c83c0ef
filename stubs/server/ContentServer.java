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
 * - POST stickerpack/versions/ (form versions): the packs of data/stickerpack/ with a newer
 *   version;
 * - GET translate_a/single?sl=&tl=&q=: the translation from data/translate/SL-TL.tsv;
 * - GET giphy/v1/gifs/search?q= and giphy/v1/gifs/trending: the GIF host's answers from
 *   data/giphy/gifs.tsv;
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
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("stickerpack/versions/")) {
                String newer = newerPacks(exchange, form(exchange).get("versions"));
                System.out.println("content stand-in: sticker versions -> " + newer.length() + " chars");
                send(exchange, 200, newer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/translate_a/single")) {
                Map<String, String> params = query(exchange);
                String translated = translate(params.get("sl"), params.get("tl"), params.get("q"));
                System.out.println("content stand-in: translation " + exchange.getRequestURI() + " -> " + translated);
                // The source language is echoed back as it was asked. Google Translate's endpoint
                // puts the detected language there instead, so the two differ when sl is auto.
                send(exchange, 200, ("[[[\"" + translated.replace("\"", "\\\"") + "\",\"" + params.get("q").replace("\"", "\\\"")
                        + "\",null,null,1]],null,\"" + params.get("sl") + "\"]").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/giphy/v1/gifs/")) {
                byte[] found = gifs(exchange, query(exchange).get("q"));
                System.out.println("content stand-in: GIFs " + exchange.getRequestURI());
                send(exchange, 200, found);
                return;
            }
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

    /**
     * The GIF host's search and trending: the GIFs of data/giphy/gifs.tsv (id, path, width,
     * height, words) whose words hold the query (all of them without one), at most "limit", in
     * the host's JSON shape with addresses on this server.
     */
    public byte[] gifs(HttpExchange exchange, String query) throws IOException {
        // No api_key is checked, and each GIF carries only fixed_width with its url, width and
        // height. The Giphy API requires a key and returns many renditions, plus pagination and
        // meta objects.
        Map<String, String> params = query(exchange);
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        StringBuilder json = new StringBuilder("{\"data\":[");
        int count = 0;
        for (String line : Files.readAllLines(new File(dataDir, "giphy/gifs.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] gif = line.split("\t");
            if (gif.length < 5 || count >= limit
                    || query != null && !(" " + gif[4] + " ").contains(" " + query.trim().toLowerCase() + " ")) {
                continue;
            }
            json.append(count++ > 0 ? "," : "").append("{\"id\":\"").append(gif[0])
                    .append("\",\"images\":{\"fixed_width\":{\"url\":\"").append(host).append(gif[1])
                    .append("\",\"width\":\"").append(gif[2]).append("\",\"height\":\"").append(gif[3]).append("\"}}}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text in the target language from data/translate/SOURCE-TARGET.tsv (phrase, tab,
     * translation): the whole phrase, else word by word; words it lacks stay as they are.
     */
    public String translate(String source, String target, String text) throws IOException {
        Map<String, String> phrases = new HashMap<>();
        File table = new File(dataDir, "translate/" + source + "-" + target + ".tsv");
        for (String line : table.isFile() ? Files.readAllLines(table.toPath(), StandardCharsets.UTF_8) : new java.util.ArrayList<String>()) {
            String[] pair = line.split("\t");
            if (pair.length == 2) {
                phrases.put(pair[0].toLowerCase(), pair[1]);
            }
        }
        String whole = phrases.get(text.trim().toLowerCase());
        if (whole != null) {
            return whole;
        }
        StringBuilder words = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            words.append(words.length() > 0 ? " " : "").append(phrases.getOrDefault(word.toLowerCase(), word));
        }
        return words.toString();
    }

    /**
     * The sticker server's update check: of the posted [{"id":..,"ver":..}], the packs whose
     * data/stickerpack/ID/package.json has a newer version, as a JSON array, their own pictures
     * addressed on this server.
     */
    public String newerPacks(HttpExchange exchange, String versions) throws IOException {
        StringBuilder answer = new StringBuilder("[");
        java.util.regex.Matcher posted = java.util.regex.Pattern
                .compile("\\{\"id\":(\\d+),\"ver\":(\\d+)\\}").matcher(versions == null ? "" : versions);
        while (posted.find()) {
            File pack = new File(dataDir, "stickerpack/" + posted.group(1) + "/package.json");
            if (!pack.isFile()) {
                continue;
            }
            String json = new String(Files.readAllBytes(pack.toPath()), StandardCharsets.UTF_8);
            java.util.regex.Matcher version = java.util.regex.Pattern.compile("\"version\":\\s*(\\d+)").matcher(json);
            if (version.find() && Integer.parseInt(version.group(1)) > Integer.parseInt(posted.group(2))) {
                answer.append(answer.length() > 1 ? "," : "").append(json.replace("\"stickerpack/",
                        "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/stickerpack/"));
            }
        }
        return answer.append("]").toString();
    }

    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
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
