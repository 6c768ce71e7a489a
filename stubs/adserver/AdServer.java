/*
 * A stand-in for the ad server, which is an outside service and not rebuilt here. It serves the
 * ad JSON (or VAST XML) stored in stubs/data for each ad type asked for at /ad/<type>, the SDK's
 * settings at /settings and the files in stubs/data by name; every other GET (tracking, beacons,
 * events, landing pages) is answered "ok" and recorded. /hits lists every url that was asked for.
 * In the served data, ${server} stands for this server's own base url.
 *
 * Run it: java stubs/adserver/AdServer.java 8080
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer {
    /** Every url asked for, in order, as path and query. */
    public final List<String> hits = new ArrayList<>();
    /** Which data file (without its extension) answers an ad type or the settings; by default its own name. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Path data;
    private final String base;

    public AdServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base url to give the SDK, such as http://127.0.0.1:8080. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "text/plain";
        if (path.equals("/hits")) {
            synchronized (hits) {
                body = String.join("\n", hits).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            synchronized (hits) {
                hits.add(uri);
            }
            String name = path.equals("/settings") ? "settings" : path.startsWith("/ad/") ? path.substring(4) : null;
            Path file = name != null ? find(answers.getOrDefault(name, name)) : data.resolve(path.substring(1)).normalize();
            if (name == null && (!file.startsWith(data) || !Files.isRegularFile(file))) {
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (file == null) {
                status = 404;
                body = ("no ad of type " + name).getBytes(StandardCharsets.UTF_8);
            } else if (file.toString().endsWith(".png")) {
                type = "image/png";
                body = Files.readAllBytes(file);
            } else {
                type = file.toString().endsWith(".xml") ? "application/xml" : "application/json";
                body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${server}", base)
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Path find(String name) {
        for (String extension : new String[] {".json", ".xml"}) {
            Path file = data.resolve(name + extension);
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        AdServer server = new AdServer(port, data);
        System.out.println("Ad server stand-in on " + server.baseUrl() + ", serving " + data);
    }
}
