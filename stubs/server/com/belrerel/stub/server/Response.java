// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** A raw answer. Handlers usually return a plain object (sent as JSON with 200); this is for anything else. */
public final class Response {
    public final int code;
    public final String contentType;
    public final byte[] body;

    public Response(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(int code, Object value) {
        return new Response(code, "application/json; charset=utf-8",
                JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Response error(ApiException e) {
        JSONObject o = new JSONObject(true);
        o.put("msg", e.getMessage());
        o.put("status", e.status);
        return json(e.httpCode, o);
    }

    /** The {"status":200} body of calls whose answer carries nothing else. */
    public static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        return o;
    }
}
