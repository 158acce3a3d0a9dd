// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The backend stand-in: one HTTP server on a free localhost port, answering from {@link State}. */
public class BackendServer {
    private final State state;
    private final Router router = new Router();
    private HttpServer server;

    public BackendServer() {
        this(new State());
    }

    public BackendServer(State state) {
        this.state = state;
        AuthRoutes.register(router, state);
        WebRoutes.register(router, state);
        SetupRoutes.register(router, state);
        WalletRoutes.register(router, state);
        BlindBoxRoutes.register(router, state);
        FragmentRoutes.register(router, state);
        UserRoutes.register(router, state);
        GuaranteeRoutes.register(router, state);
        VoiceRoomRoutes.register(router, state);
        MessageRoutes.register(router, state);
    }

    public State state() {
        return state;
    }

    /** For adding routes before or after start. */
    public Router router() {
        return router;
    }

    public synchronized BackendServer start() throws IOException {
        if (server == null) server = LocalHttpServer.start("backend-stub", this::serve);
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        LocalHttpServer.stop(server);
        server = null;
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    public String webUrl() {
        return "http://127.0.0.1:" + port() + "/web/";
    }

    private void serve(HttpExchange ex) throws IOException {
        Response resp;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            Router.Match m = router.find(method, path);
            if (m.route == null) {
                throw m.pathKnown ? new ApiException(405, "method not allowed: " + method + " " + path)
                        : ApiException.notFound("unknown path: " + path);
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            Request req = new Request(method, path, decodeAll(m.params), parseQuery(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders(), new String(raw, StandardCharsets.UTF_8), raw, state);
            Object out = m.route.handler.handle(req);
            resp = out instanceof Response ? (Response) out : Response.json(200, out);
        } catch (ApiException e) {
            resp = Response.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Response.error(new ApiException(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    private static Map<String, String> decodeAll(Map<String, String> raw) {
        Map<String, String> out = new HashMap<>();
        raw.forEach((k, v) -> out.put(k, decodePath(v)));
        return out;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(decodeQuery(k), decodeQuery(v));
        }
        return out;
    }

    /** In a path a '+' is itself; in a query it is a space. */
    private static String decodePath(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String decodeQuery(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer().start();
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
