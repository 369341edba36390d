/*
 * Stand-in for the app's own server (the {BaseUrl} the app talks to): a small HTTP server on
 * loopback (JDK com.sun.net.httpserver) that keeps its tables in memory, seeded from
 * backend/seed.json, and answers the app's requests. Each area adds a backend.<Area>Endpoints
 * class with static register(BackendServer) and one line in registerEndpoints().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The seeded member the tests and the start sign in as. */
    public static final String SEED_MEMBER_NUMBER = "M1001";

    /** One request: path, query and body values (form or JSON fields) by name. */
    public static class Request {
        /** The path as sent, e.g. "/data/Log.ashx". */
        public String path;
        /** The part of the path after a "/*" route's prefix, e.g. the id in "/Cases/Add/{id}". */
        public String rest = "";
        public final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /** Form fields or the top-level JSON fields as text. */
        public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /** The JSON body, when one was posted. */
        public JSONObject json;

        /** A value from the body, else from the query, else "". */
        public String get(String name) {
            String value = params.get(name);
            if (value == null) value = query.get(name);
            return value == null ? "" : value;
        }
    }

    /** One answer: the status and the body (JSON text, or an image's bytes). */
    public static class Response {
        public final int status;
        public final String body;
        public byte[] image;
        /** Extra response headers, e.g. the list endpoints' paging headers. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response json(Object jsonValue) {
            return new Response(200, String.valueOf(jsonValue));
        }

        /** {"ReturnCode":code,"Message":message}, with HTTP status 200. */
        public static Response result(int returnCode, String message) {
            JSONObject o = new JSONObject();
            try {
                o.put("ReturnCode", returnCode);
                o.put("Message", message);
            } catch (Exception ignored) {
            }
            return json(o);
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Map<String, JSONArray> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts a server seeded from backend/seed.json on a free loopback port. */
    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        backend.seed();
        backend.registerEndpoints();
        try {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Backend could not start", e);
        }
        backend.server.createContext("/", backend::dispatch);
        backend.executor = Executors.newFixedThreadPool(2);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    /** The areas' endpoints: one line per area. */
    private void registerEndpoints() {
        CoreEndpoints.register(this);
        RemoteEndpoints.register(this);
        WorkItemEndpoints.register(this);
        DataEndpoints.register(this);
        BookingEndpoints.register(this);
        SettingsEndpoints.register(this);
        SupportEndpoints.register(this);
        VisitorEndpoints.register(this);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The table with this name (case-insensitive); a new empty one when there is none yet. */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JSONArray());
    }

    /**
     * Routes a path (case-insensitive, without the query) to a handler. A path ending in "/*"
     * takes every path under it; the rest of the path is in Request.rest.
     */
    public synchronized void register(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    private void seed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = seed.get(key);
                if (value instanceof JSONArray) tables.put(key, (JSONArray) value);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json could not be read", e);
        }
    }

    private Handler route(Request request) {
        while (request.path.contains("//")) request.path = request.path.replace("//", "/");
        String path = request.path.toLowerCase(Locale.ROOT);
        synchronized (this) {
            Handler handler = routes.get(path);
            if (handler != null) return handler;
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String prefix = route.getKey().substring(0, route.getKey().length() - 1);
                if (route.getKey().endsWith("/*") && path.startsWith(prefix)) {
                    request.rest = request.path.substring(prefix.length());
                    return route.getValue();
                }
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = route(request);
            if (handler == null) {
                response = new Response(404, "{\"Message\":\"Not found: " + request.path + "\"}");
            } else {
                synchronized (this) {
                    response = handler.handle(request);
                }
            }
        } catch (Exception e) {
            response = new Response(500, "{\"Message\":\"" + e.toString().replace("\"", "'") + "\"}");
        }
        byte[] bytes = response.image != null ? response.image : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.image != null ? "image/png" : "application/json; charset=utf-8");
        response.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && body.trim().startsWith("{")) {
            request.json = new JSONObject(body);
            for (Iterator<String> keys = request.json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.params.put(key, String.valueOf(request.json.get(key)));
            }
        } else {
            parseForm(body, request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server on its own: java backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
        Thread.currentThread().join();
    }
}
