// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/** Fragments (fragment/, upgrade/): categories, hot items, the market, selling, buying, delisting, compose and upgrade. */
public final class FragmentRoutes {
    private FragmentRoutes() {
    }

    static long longPath(Request req, String name) {
        try {
            return Long.parseLong(req.param(name));
        } catch (NumberFormatException e) {
            throw ApiException.badRequest(name + " is not a number");
        }
    }

    public static void register(Router r, State state) {
        BoxState boxes = state.boxes;
        r.get("/v1/fragment/hot", req -> {
            req.user();
            return boxes.hot(req.queryInt("limit", 10));
        });
        r.get("/v1/fragment/categories", req -> {
            req.user();
            return boxes.categories();
        });
        r.get("/v1/fragment/compose/list", req -> boxes.composeList(req.user().uid));
        r.post("/v1/fragment/compose", req -> {
            JSONObject body = req.json();
            return boxes.compose(req.user().uid, body.getLongValue("recipe_id"), body.getIntValue("qty"));
        });
        r.get("/v1/fragment/compose/history", req -> boxes.composeHistory(req.user().uid,
                req.queryInt("page_index", 1), req.queryInt("page_size", 20)));
        r.get("/v1/fragment/compose/summary", req -> boxes.composeSummary(req.user().uid));
        r.get("/v1/upgrade/recipes", req -> boxes.upgradeRecipes(req.user().uid));
        r.post("/v1/upgrade/do", req -> {
            JSONObject body = req.json();
            return boxes.upgrade(req.user().uid, body.getLongValue("recipe_id"), body.getIntValue("qty"));
        });
        r.get("/v1/upgrade/logs", req -> boxes.upgradeHistory(req.user().uid,
                req.queryInt("page_index", 1), req.queryInt("page_size", 20)));
        r.get("/v1/fragment/market", req -> {
            req.user();
            String category = req.query("category_id");
            Long categoryId;
            try {
                categoryId = category == null || category.isBlank() ? null : Long.valueOf(category);
            } catch (NumberFormatException e) {
                throw ApiException.badRequest("category_id is not a number");
            }
            return boxes.market(categoryId, req.query("rarity"), req.query("price_order"),
                    req.queryInt("page_index", 1), req.queryInt("page_size", 20));
        });
        r.post("/v1/fragment/market", req -> {
            String uid = req.user().uid;
            JSONObject body = req.json();
            BigDecimal price;
            try {
                price = body.getBigDecimal("price");
            } catch (RuntimeException e) {
                throw ApiException.badRequest("price is not a number");
            }
            return boxes.sell(uid, body.getJSONArray("user_fragment_ids") == null ? null
                            : body.getJSONArray("user_fragment_ids").toJavaList(Long.class),
                    price, body.getString("token_symbol"), body.getString("chat_pwd"));
        });
        r.get("/v1/fragment/{fid}/detail", req -> boxes.fragmentDetail(req.user().uid, longPath(req, "fid")));
        r.get("/v1/fragment/market/{id}", req -> {
            req.user();
            return boxes.listing(longPath(req, "id"));
        });
        r.post("/v1/fragment/market/{id}/buy", req -> boxes.buy(req.user().uid, longPath(req, "id"),
                req.json().getString("chat_pwd")));
        r.delete("/v1/fragment/market/{id}", req -> boxes.delist(req.user().uid, longPath(req, "id")));
    }
}
