package portalstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the portal server that the app talks to through CommsBroker (baseUrl + "/" + Controller + "/" + Action,
 * JSON bodies with the app's PascalCase names), and, on the same port, for the outside services the app reaches:
 * the epilepsy study's log upload, the Medway ordering REST API and the sign-in services (see OutsideServices).
 * State lives in memory, seeded from seed.json on the class path; later calls see what earlier calls changed.
 * Start it with {@code PortalServer s = PortalServer.start();}, point the app at {@code s.baseUrl()} and call
 * {@code s.stop()} at the end.
 */
public final class PortalServer {

    /** What a handler gets: the request, and the signed-in account when the route needs one. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonNode body;
        final byte[] rawBody;
        final com.sun.net.httpserver.Headers headers;
        ObjectNode account;
        /** Set by the consent endpoints, which must reach a patient whose consent is still to be given. */
        boolean consentExempt;

        Call(String method, String path, Map<String, String> query, byte[] rawBody, com.sun.net.httpserver.Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.rawBody = rawBody;
            this.headers = headers;
            this.body = Store.parse(rawBody);
        }

        String q(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        String b(String name) {
            JsonNode n = body == null ? null : body.get(name);
            return n == null || n.isNull() ? null : n.asText();
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    interface Route {
        Object handle(Call call) throws Exception;
    }

    /** An answer other than 200: the status and the body the app's handlers read. */
    static final class ApiException extends RuntimeException {
        final int status;
        final String body;

        ApiException(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    /** A body sent as it is (files, zips, HTML, redirects). */
    static final class Raw {
        final int status;
        final byte[] bytes;
        final String contentType;
        final String location;

        Raw(byte[] bytes, String contentType) {
            this(200, bytes, contentType, null);
        }

        Raw(int status, byte[] bytes, String contentType, String location) {
            this.status = status;
            this.bytes = bytes;
            this.contentType = contentType;
            this.location = location;
        }

        static Raw redirect(String location) {
            return new Raw(302, new byte[0], "text/plain", location);
        }
    }

    /** A 500 whose body is InternalError{Message, Reference}, as the app reads it. */
    static ApiException internalError(String message) {
        ObjectNode error = Store.object();
        error.put("Message", message);
        error.put("Reference", UUID.randomUUID().toString());
        return new ApiException(500, error.toString());
    }

    static final String VERIFYCODE = "423656DB-574A-4216-94F0-040022A64736";
    static final String REASON = "D360C04F-F8D5-45AA-B31D-17BB863082AD";
    static final String UNKNOWN = "B293C41B-7B69-4829-854A-4641B64BB93F";
    static final String LOCKED = "CCD1E268-7811-48DB-86BA-84CF2EB938DE";
    static final String CONSENTFAIL = "0F1AC598-C1CD-493B-8D8C-BE365590962E";

    private final HttpServer http;
    final Store store;
    final java.util.Set<String> unservedProviderTypes = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** "controller/action" in lower case; the portal's routing ignores case. */
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> publicRoutes = new HashMap<>();
    private final Map<String, Route> outside = new LinkedHashMap<>();
    /** The last request on each path (lower case) and the number of requests, as received: what the app sent. */
    private final Map<String, Call> lastCalls = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new java.util.concurrent.ConcurrentHashMap<>();

    private PortalServer(HttpServer http) {
        this.http = http;
        this.store = new Store(rootUrl());
        SecurityApi.register(this);
        HubApi.register(this);
        RecordApi.register(this);
        OutsideServices.register(this);
        http.createContext("/", this::serve);
    }

    public static PortalServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            PortalServer server = new PortalServer(http);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        PortalServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    /** The URL the app's base URL setting must hold: the server and the tenant. */
    public String baseUrl() {
        return rootUrl() + "/" + store.tenant;
    }

    /** The server itself, where the outside services' stand-ins live. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A copy of what the stand-in holds under a top-level name (e.g. "HubData", "EpilepsyLogs"): what the app sent it. */
    public JsonNode stored(String name) {
        synchronized (store) {
            return store.seed.path(name).deepCopy();
        }
    }

    /** Serves the sign-in providers of a type (e.g. "aadb2c") or not, as a deployment with or without that sign-in. */
    public void serveProviders(String type, boolean served) {
        if (served) unservedProviderTypes.remove(type); else unservedProviderTypes.add(type);
    }

    /** How many requests "Controller/Action" got. */
    public int requests(String controllerAction) {
        return counts.getOrDefault(portalPath(controllerAction), 0);
    }

    /** The method and a header of the last request to "Controller/Action" (null: none). */
    public String lastRequest(String controllerAction, String header) {
        Call call = lastCalls.get(portalPath(controllerAction));
        return call == null ? null : header == null ? call.method : call.header(header);
    }

    private String portalPath(String controllerAction) {
        return ("/" + store.tenant + "/" + controllerAction).toLowerCase(Locale.ROOT);
    }

    /** The deployment's device policy (Open, Verify or Closed); "Verify" asks every device to verify again. */
    public void devicePolicy(String policy) {
        synchronized (store) {
            store.devicePolicy(policy);
        }
    }

    /** Starts again from the seed data (a test's new app meets a new deployment); the port stays. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
        unservedProviderTypes.clear();
        store.unservedHubs.clear();
        lastCalls.clear();
        counts.clear();
    }

    /** Serves a hub schema or not, as a portal that has taken it out of service for a while (its requests fail). */
    public void serveHub(String hubId, boolean served) {
        synchronized (store) {
            if (served) store.unservedHubs.remove(hubId); else store.unservedHubs.add(hubId);
        }
    }

    /** Points a study report type (Portal/GetReportSchema) at another hub schema or workflow, as a portal set up otherwise. */
    public void reportSchema(String reportType, String id) {
        synchronized (store) {
            store.map("ReportSchemas").put(reportType, id);
        }
    }

    /** Shows the home container's hubs as its legacy navigation strip (UseLegacyNavigation) instead of the native bar, as a portal set up so. */
    public void legacyNavigation(boolean legacy) {
        synchronized (store) {
            for (JsonNode n : store.list("HubLayoutContainers")) ((ObjectNode) n).put("UseLegacyNavigation", legacy);
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** A portal endpoint that needs a bearer token. */
    void on(String controllerAction, Route route) {
        routes.put(controllerAction.toLowerCase(Locale.ROOT), route);
    }

    /** A portal endpoint that answers without a token. */
    void onPublic(String controllerAction, Route route) {
        publicRoutes.put(controllerAction.toLowerCase(Locale.ROOT), route);
    }

    /** An outside service under a path prefix of the server root. */
    void onPath(String prefix, Route route) {
        outside.put(prefix, route);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Call call = new Call(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), readAll(ex.getRequestBody()), ex.getRequestHeaders());
            lastCalls.put(path.toLowerCase(Locale.ROOT), call);
            counts.merge(path.toLowerCase(Locale.ROOT), 1, Integer::sum);
            synchronized (store) {
                result = dispatch(path, call);
            }
        } catch (ApiException e) {
            status = e.status;
            result = e.body;
        } catch (Exception e) {
            status = 500;
            result = internalError(String.valueOf(e.getMessage())).body;
            e.printStackTrace();
        }
        write(ex, status, result);
    }

    private Object dispatch(String path, Call call) throws Exception {
        for (Map.Entry<String, Route> e : outside.entrySet()) {
            if (path.startsWith(e.getKey()) || path.contains(e.getKey())) {
                return e.getValue().handle(call);
            }
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        if (parts.length != 3 || !parts[0].equalsIgnoreCase(store.tenant)) {
            throw new ApiException(404, "No tenant or route at " + path);
        }
        String key = (parts[1] + "/" + parts[2]).toLowerCase(Locale.ROOT);
        Route route = publicRoutes.get(key);
        if (route == null) {
            route = routes.get(key);
            if (route == null) {
                // server-configured counts name their own controller and action
                Route count = RecordApi.countRoute(this, parts[1], parts[2]);
                if (count == null) throw new ApiException(404, "No action " + parts[1] + "/" + parts[2]);
                route = count;
            }
            call.account = store.accountForToken(call.header("Authorization"));
            if (call.account == null) {
                throw new ApiException(401, "Authorization has been denied for this request.");
            }
        }
        // a device that still has to verify can only verify
        if (!key.equals("admin/verifydevice")) store.checkDevice(call.header("Device-ID"));
        return route.handle(call);
    }

    private static void write(HttpExchange ex, int status, Object result) throws IOException {
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            status = raw.status;
            bytes = raw.bytes;
            type = raw.contentType;
            if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
        } else if (result == null) {
            bytes = null;
            status = status == 200 ? 204 : status;
        } else if (status != 200 && result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            if (!((String) result).startsWith("{")) type = "text/plain; charset=utf-8";
        } else {
            bytes = Store.MAPPER.writeValueAsBytes(result);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (bytes == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
            }
        }
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
