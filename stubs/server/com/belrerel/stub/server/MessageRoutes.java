// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

/** Message-area calls: the prohibited words sync. */
public final class MessageRoutes {
    private MessageRoutes() {
    }

    public static void register(Router r, State state) {
        r.get("/v1/message/prohibit_words/sync", req -> {
            req.user();
            long version;
            try {
                version = Long.parseLong(req.query("version", "0"));
            } catch (NumberFormatException e) {
                throw ApiException.badRequest("version must be a number");
            }
            return state.prohibitWords.since(version);
        });
    }
}
