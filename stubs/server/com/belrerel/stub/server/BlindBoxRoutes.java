// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

/** Blind boxes (blindbox/): the shop, orders and payment, the warehouse, opening, gifts and claims, from {@link BoxState}. */
public final class BlindBoxRoutes {
    private BlindBoxRoutes() {
    }

    static int intPath(Request req, String name) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            throw ApiException.badRequest(name + " is not a number");
        }
    }

    public static void register(Router r, State state) {
        BoxState boxes = state.boxes;
        r.post("/v1/blindbox/create", req -> boxes.createBox(req.user().uid, req.json()));
        r.get("/v1/blindbox/my", req -> boxes.createdBoxes(req.user().uid));
        r.get("/v1/blindbox/list", req -> {
            req.user();
            return boxes.boxList(req.queryInt("page", 1), req.queryInt("size", 100));
        });
        r.get("/v1/blindbox/tokens", req -> {
            req.user();
            return boxes.payTokens();
        });
        r.get("/v1/blindbox/warehouse", req -> boxes.warehouse(req.user().uid, req.queryInt("status", 0)));
        r.get("/v1/blindbox/my-fragments", req -> boxes.myFragments(req.user().uid));
        r.get("/v1/blindbox/{id}", req -> {
            req.user();
            return boxes.boxDetail(intPath(req, "id"));
        });
        r.get("/v1/blindbox/{id}/buy-info", req -> {
            req.user();
            return boxes.buyInfo(intPath(req, "id"));
        });
        r.post("/v1/blindbox/order", req -> {
            JSONObject body = req.json();
            return boxes.order(req.user().uid, body.getIntValue("box_id"), body.getIntValue("quantity"),
                    body.getString("token_symbol"));
        });
        r.post("/v1/blindbox/order/{id}/pay", req -> boxes.pay(req.user().uid, req.param("id"), req.json().getString("chat_pwd")));
        r.post("/v1/blindbox/order/{id}/cancel", req -> boxes.cancel(req.user().uid, req.param("id")));
        r.post("/v1/blindbox/open", req -> boxes.open(req.user().uid, req.json().getIntValue("warehouse_id")));
        r.post("/v1/blindbox/send", req -> boxes.send(req.user().uid, req.json()));
        r.post("/v1/blindbox/receive", req -> boxes.receive(req.user().uid, req.json().getIntValue("send_id")));
        r.get("/v1/blindbox/send/{id}/claim-status", req -> boxes.claimStatus(req.user().uid, req.param("id")));
    }
}
