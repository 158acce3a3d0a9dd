// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

/** Calls for the start and the tests only (the app never makes them): they set state no screen sets. */
public final class SetupRoutes {
    private SetupRoutes() {
    }

    public static void register(Router r, State state) {
        r.post("/v1/_setup/chat_pwd", req -> {
            JSONObject body = req.json();
            String uid = body.getString("uid");
            String pwd = body.getString("chat_pwd");
            if (uid == null || uid.isBlank()) throw ApiException.badRequest("uid is empty");
            if (pwd == null || pwd.isBlank()) throw ApiException.badRequest("chat_pwd is empty");
            state.setChatPassword(uid, pwd);
            return Response.ok();
        });
    }
}
