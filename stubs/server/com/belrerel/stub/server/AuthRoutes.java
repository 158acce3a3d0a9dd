// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

/** Sign-in and the current user. */
public final class AuthRoutes {
    private AuthRoutes() {
    }

    public static void register(Router r, State state) {
        // Plain stand-in: it holds no server private key, so it cannot check enc; any non-blank enc passes.
        r.post("/v1/user/loginnostr", req -> {
            JSONObject body = req.json();
            String pubKey = body.getString("pub_key");
            String enc = body.getString("enc");
            if (!State.isPubKey(pubKey)) throw ApiException.badRequest("pub_key must be 64 hex characters");
            if (enc == null || enc.isBlank()) throw ApiException.badRequest("enc is empty");
            return state.login(pubKey).toJson();
        });

        r.get("/v1/user/current_user", req -> {
            State.User u = req.user();
            synchronized (state) {
                return u.toJson();
            }
        });

        r.put("/v1/user/current_user", req -> {
            State.User u = req.user();
            String name = req.json().getString("name");
            if (name == null || name.isBlank()) throw ApiException.badRequest("name is empty");
            state.setName(u.uid, name.trim());
            return Response.ok();
        });
    }
}
