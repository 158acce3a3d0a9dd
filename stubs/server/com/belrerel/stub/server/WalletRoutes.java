// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/** The custodial wallet (walletc/, asset/) and invite points (user/points, user/referrer), from {@link WalletLedger}. */
public final class WalletRoutes {
    private WalletRoutes() {
    }

    public static void register(Router r, State state) {
        WalletLedger wallet = state.wallet;
        r.get("/v1/walletc/tokens", req -> {
            req.user();
            return wallet.tokens();
        });
        r.get("/v1/walletc/overview", req -> wallet.overview(req.user().uid));
        r.post("/v1/walletc/withdraw", req -> {
            String uid = req.user().uid;
            JSONObject body = req.json();
            BigDecimal amount;
            try {
                amount = body.getBigDecimal("amount");
            } catch (RuntimeException e) {
                throw ApiException.badRequest("amount is not a number");
            }
            return wallet.withdraw(uid, body.getString("symbol"), body.getString("network"),
                    body.getString("to_address"), amount);
        });
        r.get("/v1/asset/logs", req -> wallet.logs(req.user().uid, req.queryInt("page_index", 1),
                req.queryInt("page_size", 20)));
        r.get("/v1/user/points", req -> wallet.points(req.user().uid));
        r.post("/v1/user/referrer", req -> wallet.setReferrer(req.user().uid,
                req.json().getString("referrer_public_key")));
    }
}
