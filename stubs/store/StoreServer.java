package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app store's server, which cannot be had here. It serves a data folder:
 * version.txt (the newest version of the app), version/applinked.apk, and one folder a store,
 * named by its code, whose apps.txt lists the apps as "title|description|date|package|thumbnail"
 * beside the files it names.
 *
 * Run it with: java stubs/store/StoreServer.java [port] [data folder], then point the app at it with
 * -Dstore.url=http://localhost:PORT. The tests start it in-process.
 */
public class StoreServer {
    public final Path data;
    public final HttpServer server;

    public StoreServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = null;
        if (path.equals("/api/applogin.php")) {
            String query = exchange.getRequestURI().getRawQuery();
            String code = query == null || !query.startsWith("username=") ? ""
                    : URLDecoder.decode(query.substring("username=".length()), StandardCharsets.UTF_8);
            body = (storeExists(code) ? "1" : "0").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/version.php")) {
            body = Files.readString(data.resolve("version.txt")).trim().getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/appstore.php")) {
            String code = path.substring(1, path.length() - "/appstore.php".length());
            if (storeExists(code)) {
                body = appList(code, base + "/" + code + "/").getBytes(StandardCharsets.UTF_8);
            }
        } else {
            Path file = data.resolve(path.substring(1)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private boolean storeExists(String code) {
        return code.matches("[A-Za-z0-9_-]+") && Files.isRegularFile(data.resolve(code).resolve("apps.txt"));
    }

    // {"items":[{"title", "description", "link", "thumbnail", "date"}]} from the store's apps.txt
    private String appList(String code, String files) throws IOException {
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (String line : Files.readAllLines(data.resolve(code).resolve("apps.txt"))) {
            String[] app = line.split("\\|");
            if (app.length < 5) {
                continue;
            }
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"title\":").append(quote(app[0]))
                    .append(",\"description\":").append(quote(app[1]))
                    .append(",\"link\":").append(quote(files + app[3]))
                    .append(",\"thumbnail\":").append(quote(files + app[4]))
                    .append(",\"date\":").append(quote(app[2])).append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StoreServer server = new StoreServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("store stand-in at " + server.url());
    }
}
