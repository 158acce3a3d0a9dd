// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Method + path pattern ({@code /v1/room/{id}/join}) to handler. */
public final class Router {
    /** Returns the success body (sent as JSON with 200) or a {@link Response}; throws {@link ApiException} to refuse. */
    @FunctionalInterface
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        /** The {@code {param}} values when the path fits this pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler h) {
        return add("GET", pattern, h);
    }

    public Router post(String pattern, Handler h) {
        return add("POST", pattern, h);
    }

    public Router put(String pattern, Handler h) {
        return add("PUT", pattern, h);
    }

    public Router delete(String pattern, Handler h) {
        return add("DELETE", pattern, h);
    }

    public synchronized Router add(String method, String pattern, Handler h) {
        routes.add(new Route(method.toUpperCase(), pattern, h));
        return this;
    }

    /** Result of looking a call up: the route and its parameters, or why there is none. */
    static final class Match {
        final Route route;
        final Map<String, String> params;
        final boolean pathKnown;

        Match(Route route, Map<String, String> params, boolean pathKnown) {
            this.route = route;
            this.params = params;
            this.pathKnown = pathKnown;
        }
    }

    synchronized Match find(String method, String path) {
        String[] parts = split(path);
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> params = r.match(parts);
            if (params == null) continue;
            if (r.method.equals(method)) return new Match(r, params, true);
            pathKnown = true;
        }
        return new Match(null, null, pathKnown);
    }

    static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }
}
