// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.util.Map;

/** One incoming call as a handler sees it: path parameters, query, headers, body, and the caller. */
public final class Request {
    public final String method;
    public final String path;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final Headers headers;
    private final String body;
    private final byte[] raw;
    private final State state;

    Request(String method, String path, Map<String, String> params, Map<String, String> query,
            Headers headers, String body, byte[] raw, State state) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.raw = raw;
        this.state = state;
    }

    /** A {@code {name}} segment of the route pattern. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String query(String name, String fallback) {
        String v = query.get(name);
        return v == null ? fallback : v;
    }

    public int queryInt(String name, int fallback) {
        String v = query.get(name);
        if (v == null || v.isBlank()) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiException.badRequest(name + " is not a number");
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String body() {
        return body;
    }

    /** The body's bytes as sent (multipart uploads). */
    public byte[] bytes() {
        return raw;
    }

    /** The body as a JSON object ({} when empty); 400 when it is not one. */
    public JSONObject json() {
        if (body == null || body.isBlank()) return new JSONObject();
        try {
            Object v = JSON.parse(body);
            if (v instanceof JSONObject) return (JSONObject) v;
        } catch (RuntimeException ignored) {
            // falls through to the refusal below
        }
        throw ApiException.badRequest("body is not a JSON object");
    }

    /** The body as a JSON array; 400 when it is not one. */
    public JSONArray jsonArray() {
        try {
            Object v = JSON.parse(body);
            if (v instanceof JSONArray) return (JSONArray) v;
        } catch (RuntimeException ignored) {
            // falls through to the refusal below
        }
        throw ApiException.badRequest("body is not a JSON array");
    }

    /**
     * The user named by {@code Authorization: Bearer <token>} or by the {@code token} header that the app's
     * CommonRequestParamInterceptor sends; 401 when there is none or it is unknown.
     */
    public State.User user() {
        String token = null;
        String auth = header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) token = auth.substring(7).trim();
        if (token == null || token.isEmpty()) token = header("token");
        if (token == null || token.isBlank()) throw ApiException.unauthorized("no token");
        State.User u = state.userByToken(token.trim());
        if (u == null) throw ApiException.unauthorized("unknown token");
        return u;
    }
}
