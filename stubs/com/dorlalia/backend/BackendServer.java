// Stands in for the app's backend (the real one can't be had): a small working server on this machine, with its
// state in memory. Its routes come from the app's own spec file (res/raw/local_api), so the two can't drift.
package com.dorlalia.backend;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in backend. Each area of the API is a class of routes (AuthRoutes, UserRoutes,
 * ReferenceRoutes...) that registers one handler per endpoint name of the spec file; the
 * dispatcher matches the HTTP verb and path of a request against the spec lines. A few URLs the
 * app builds itself (the multipart posts, served files) are registered by verb and path instead.
 */
public final class BackendServer {

    /** Answers one request. Throws {@link ApiCall.ApiError} for an error reply. */
    public interface Handler {
        Reply handle(ApiCall call);
    }

    /** A spec line (name set, handler looked up by name) or a fixed route (handler set). */
    private static final class Route {
        final String name;
        final String verb;
        final String[] segments;
        final Handler handler;

        Route(String name, String verb, String path, Handler handler) {
            this.name = name;
            this.verb = verb;
            this.segments = path.split("/", -1);
            this.handler = handler;
        }

        boolean hasPlaceholder() {
            for (String s : segments) {
                if (s.startsWith("$")) return true;
            }
            return false;
        }

        /** The placeholder's value ("" without one) when the path matches, otherwise null. */
        String match(String[] path) {
            if (path.length != segments.length) return null;
            String value = "";
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("$")) {
                    if (path[i].isEmpty()) return null;
                    value = ApiCall.decode(path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return value;
        }
    }

    // MockWebServer logs every request at INFO; kept referenced so the level sticks.
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final BackendState state = new BackendState();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Route> fixedRoutes = new ArrayList<>();
    private final List<Route> specRoutes = new ArrayList<>();
    private MockWebServer server;

    public BackendServer() {
        AuthRoutes.register(this);
        UserRoutes.register(this);
        ReferenceRoutes.register(this);
        BillingRoutes.register(this);
        ReservationRoutes.register(this);
        ProfileRoutes.register(this);
        StudioRoutes.register(this);
        SessionRoutes.register(this);
        ReviewRoutes.register(this);
    }

    /** Registers the handler of a spec endpoint, by its name in local_api. */
    public void handle(String endpointName, Handler handler) {
        handlers.put(endpointName, handler);
    }

    /** Registers a route that is not in the spec file; path segments may be "$name" placeholders. */
    public void handle(String verb, String path, Handler handler) {
        fixedRoutes.add(new Route(null, verb, path, handler));
    }

    /** The server's state, for the routes and for test code (e.g. {@code state().lastOtp(address)}). */
    public BackendState state() {
        return state;
    }

    /** Reads the routes from the spec file and listens on 127.0.0.1 at the port. */
    public synchronized void start(int port, File spec) throws IOException {
        specRoutes.clear();
        for (String line : new String(Files.readAllBytes(spec.toPath()), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Read as the app reads it: name:method:path#[headers]<query keys>
            String[] parts = line.split(":");
            String verb = parts[1].toUpperCase().replace("DATA", "").replace("JSON", "");
            specRoutes.add(new Route(parts[0], verb, parts[2].split("#")[0], null));
        }
        state.baseUrl = "http://127.0.0.1:" + port;
        MOCK_LOG.setLevel(Level.WARNING);
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // MockWebServer keeps each request for takeRequest(); drop it, or a long run keeps them all.
                mock.takeRequest(0, TimeUnit.MILLISECONDS);
                return BackendServer.this.dispatch(request);
            }
        });
        mock.start(InetAddress.getByName("127.0.0.1"), port);
        server = mock;
    }

    public synchronized void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** The base URL the app is pointed at, e.g. http://127.0.0.1:8089. */
    public String baseUrl() {
        return state.baseUrl;
    }

    private MockResponse dispatch(RecordedRequest request) {
        String raw = request.getPath();
        int q = raw.indexOf('?');
        String[] path = (q < 0 ? raw : raw.substring(0, q)).split("/", -1);
        String query = q < 0 ? "" : raw.substring(q + 1);

        Route found = null;
        String param = null;
        boolean known = false;
        // Fixed routes first, then the spec lines in file order; a literal path beats a "$" one.
        List<Route> all = new ArrayList<>(fixedRoutes);
        all.addAll(specRoutes);
        for (Route route : all) {
            if (!route.verb.equals(request.getMethod())) continue;
            String value = route.match(path);
            if (value == null) continue;
            known = true;
            if (route.handler == null && !handlers.containsKey(route.name)) continue;
            if (found == null || (found.hasPlaceholder() && !route.hasPlaceholder())) {
                found = route;
                param = value;
            }
        }

        Reply reply;
        ApiCall call = new ApiCall(request, state, param, query);
        try {
            if (found == null) {
                throw call.error(known ? 501 : 404,
                        "This server does not offer " + request.getMethod() + " " + raw.split("\\?")[0] + ".",
                        "Máy chủ không hỗ trợ " + request.getMethod() + " " + raw.split("\\?")[0] + ".");
            }
            Handler handler = found.handler != null ? found.handler : handlers.get(found.name);
            synchronized (state) {
                reply = handler.handle(call);
            }
        } catch (ApiCall.ApiError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Internal error: " + e);
        }
        return new MockResponse()
                .setResponseCode(reply.status)
                .setHeader("Content-Type", reply.contentType)
                .setBody(new Buffer().write(reply.bytes));
    }

    /** args[0]: the base URL (e.g. http://127.0.0.1:8089), args[1]: the spec file (res/raw/local_api). */
    public static void main(String[] args) throws Exception {
        URI base = URI.create(args[0]);
        BackendServer backend = new BackendServer();
        backend.start(base.getPort(), new File(args[1]));
        backend.state.console = true;
        System.out.println("Backend stand-in listening on " + backend.baseUrl() + " (routes from " + args[1] + ")");
        // Runs until the process is stopped (Ctrl-C).
        new CountDownLatch(1).await();
    }
}
