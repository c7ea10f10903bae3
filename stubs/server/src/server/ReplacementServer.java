package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's servers, which cannot be had here: 203.0.113.10 (paths /api2/... and
 * /?m=Index&a=...&g=Home), the *.magstore.example, *.reader.example and *.magreader.example hosts and
 * book.douban.com review pages. Their paths do not collide, so this one JDK HttpServer on 127.0.0.1
 * serves them all by path, computing each reply from the request and the data under stubs/server/data
 * (JSON files, loaded once and kept in memory, so what the app posts is kept for the run). Files under
 * data/files are served as they are (images, pages). Start it with {@link #start(File)}; the app is
 * pointed at {@link #base()} through the system property named in the README.
 */
public class ReplacementServer {
    /** One endpoint: computes the reply (a JsonElement, a String or a byte[]) for a request. */
    public interface Route {
        Object handle(Request request) throws IOException;
    }

    /** A request: method, path, query and form parameters, and the body text. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public String body = "";

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The body as a JSON object (the audio-book and magazine parts POST JSON text). */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Route> prefixes = new HashMap<String, Route>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<String, JsonElement>();
    /** Push items already delivered, per session id. */
    private final Map<String, Set<Integer>> delivered = new ConcurrentHashMap<String, Set<Integer>>();

    private ReplacementServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        StartupRoutes.register(this);
        AudioRoutes.register(this);
        ReadingRoutes.register(this);
        EventsRoutes.register(this);
        CatalogueRoutes.register(this);
        MagazineShelfRoutes.register(this);
        MagazineRoutes.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1 over the given data folder. */
    public static ReplacementServer start(File dataDir) throws IOException {
        ReplacementServer s = new ReplacementServer(dataDir);
        s.http.start();
        return s;
    }

    /** The server's own data folder, found from the working directory (the module root). */
    public static File defaultData() {
        return new File("stubs/server/data");
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a route: "/api2/x" for a path, "?a=name" for the audio-book part's query routing. */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    /** Registers a route for every path that starts with the prefix (paths that carry ids); the longest prefix wins. */
    public void routePrefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    /** A data file (data/NAME.json), loaded once; changes made through it last for the run. */
    public JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, n + ".json").toPath()),
                    StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            } catch (IOException e) {
                throw new IllegalStateException("no data file " + n, e);
            }
        });
    }

    public JsonObject object(String name) {
        return data(name).getAsJsonObject();
    }

    /** Marks the given push item indexes as delivered to a session; returns those that were new. */
    Set<Integer> deliver(String session, Set<Integer> items) {
        Set<Integer> seen = delivered.computeIfAbsent(session, k -> new HashSet<Integer>());
        synchronized (seen) {
            Set<Integer> fresh = new HashSet<Integer>(items);
            fresh.removeAll(seen);
            seen.addAll(fresh);
            return fresh;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    static String newSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A field of a data object as text ("" when it or the object is missing). */
    public static String str(JsonElement o, String k) {
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(k) : null;
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The parts' usual reply: status 1 with the data (when there is some). */
    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("error", "");
        if (data != null) o.add("data", data);
        return o;
    }

    /** The parts' usual refusal: status 0 with the error text that the app shows. */
    public static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("error", error);
        return o;
    }

    /** A page of a JSON array: 1-based page number, page size. */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(r.body, r.params);
            }
            Route route = routes.get(r.path);
            if (route == null && r.params.containsKey("a")) {
                route = routes.get("?a=" + r.params.get("a"));
            }
            String best = "";
            for (String p : prefixes.keySet()) {
                if (route == null && r.path.startsWith(p) && p.length() > best.length()) best = p;
            }
            if (!best.isEmpty()) route = prefixes.get(best);
            Object reply = route != null ? route.handle(r) : file(r.path);
            String range = ex.getRequestHeaders().getFirst("Range");
            if (reply instanceof byte[] && range != null && range.matches("bytes=\\d+-")) {
                byte[] all = (byte[]) reply;
                int from = (int) Math.min(all.length, Long.parseLong(range.substring(6, range.length() - 1)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
                send(ex, 206, contentType(r.path), java.util.Arrays.copyOfRange(all, from, all.length));
            } else if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, contentType(r.path), (byte[]) reply);
            } else if (reply instanceof JsonElement) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = reply.toString();
                send(ex, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    byte[] file(String path) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath()) || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        if (p.endsWith(".xml") || p.endsWith(".opf") || p.endsWith(".ncx")) return "text/xml; charset=utf-8";
        if (p.endsWith("/reviews")) return "application/atom+xml; charset=utf-8";
        return "application/octet-stream";
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone: prints its base address and serves until killed. */
    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? new File(args[0]) : defaultData());
        System.out.println(s.base());
    }
}
