// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Other users as the app sees them: online state. */
public final class UserRoutes {
    private UserRoutes() {
    }

    public static void register(Router r, State state) {
        // Body: the uids; answer: one {uid, online, last_offline} for each known uid.
        r.post("/v1/user/online", req -> {
            req.user();
            List<JSONObject> out = new ArrayList<>();
            for (Object uid : req.jsonArray()) {
                if (uid instanceof String && state.user((String) uid) != null) out.add(state.onlineState((String) uid));
            }
            return out;
        });
    }
}
