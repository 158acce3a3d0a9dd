// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/** The escrow marketplace ("square") calls of GuaranteeService; the rules live in {@link Guarantee}. */
public final class GuaranteeRoutes {
    private GuaranteeRoutes() {
    }

    public static void register(Router r, State state) {
        Guarantee g = state.guarantee;

        r.get("/v1/guarantee/categories", req -> {
            req.user();
            return g.categories();
        });

        r.get("/v1/guarantee/items", req -> {
            req.user();
            String category = req.query("category_id");
            return g.list("1".equals(req.query("recommend")),
                    category == null || category.isBlank() ? null : req.queryInt("category_id", 0),
                    req.query("keyword"), req.queryInt("page_index", 1), req.queryInt("page_size", 20));
        });

        r.post("/v1/guarantee/items", req -> {
            JSONObject out = new JSONObject(true);
            out.put("item_no", g.publish(req.user().uid, req.json()));
            return out;
        });

        r.get("/v1/guarantee/items/{item_no}", req -> g.detail(req.user().uid, req.param("item_no")));

        r.put("/v1/guarantee/items/{item_no}", req -> {
            String itemNo = req.param("item_no");
            g.update(req.user().uid, itemNo, req.json());
            JSONObject out = new JSONObject(true);
            out.put("item_no", itemNo);
            return out;
        });

        r.post("/v1/guarantee/items/{item_no}/off", req -> {
            g.setShelf(req.user().uid, req.param("item_no"), 0);
            return Response.ok();
        });

        r.post("/v1/guarantee/items/{item_no}/on", req -> {
            g.setShelf(req.user().uid, req.param("item_no"), 1);
            return Response.ok();
        });

        r.get("/v1/guarantee/my/items", req -> g.myItems(req.user().uid, status(req),
                req.queryInt("page_index", 1), req.queryInt("page_size", 20)));

        r.post("/v1/guarantee/items/{item_no}/order", req -> {
            State.User u = req.user();
            return g.placeOrder(u.uid, req.param("item_no"), req.json().getString("chat_pwd"));
        });

        r.get("/v1/guarantee/my/buy_orders", req -> g.orders(req.user().uid, "buy", status(req),
                req.queryInt("page_index", 1), req.queryInt("page_size", 20)));

        r.get("/v1/guarantee/my/sell_orders", req -> g.orders(req.user().uid, "sell", status(req),
                req.queryInt("page_index", 1), req.queryInt("page_size", 20)));

        r.get("/v1/guarantee/orders/{order_no}", req -> g.order(req.user().uid, req.param("order_no")));

        r.post("/v1/guarantee/orders/{order_no}/cancel", req -> {
            g.cancel(req.user().uid, req.param("order_no"), req.json().getString("reason"));
            return Response.ok();
        });

        r.post("/v1/guarantee/orders/{order_no}/deliver", req -> {
            g.deliver(req.user().uid, req.param("order_no"));
            return Response.ok();
        });

        r.post("/v1/guarantee/orders/{order_no}/confirm", req -> {
            g.confirm(req.user().uid, req.param("order_no"));
            return Response.ok();
        });

        r.post("/v1/guarantee/orders/{order_no}/appeal", req -> {
            g.appeal(req.user().uid, req.param("order_no"), req.json().getString("reason"));
            return Response.ok();
        });

        r.post("/v1/guarantee/upload/image", req -> {
            req.user();
            Part file = filePart(req);
            String ext = file.fileName.contains(".")
                    ? file.fileName.substring(file.fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
            String name = g.storeImage(file.contentType, file.bytes, ext);
            String path = "guarantee/images/" + name;
            JSONObject out = new JSONObject(true);
            out.put("url", "http://" + req.header("Host") + "/v1/" + path);
            out.put("path", path);
            return out;
        });

        r.get("/v1/guarantee/images/{name}", req -> {
            Guarantee.Image image = g.image(req.param("name"));
            return new Response(200, image.contentType, image.bytes);
        });
    }

    private static Integer status(Request req) {
        String s = req.query("status");
        return s == null || s.isBlank() ? null : req.queryInt("status", 0);
    }

    private static final class Part {
        String fileName = "";
        String contentType;
        byte[] bytes;
    }

    /** The multipart/form-data part named "file". */
    private static Part filePart(Request req) {
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw ApiException.badRequest("not a multipart upload");
        byte[] body = req.bytes();
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                    int fn = line.indexOf("filename=\"");
                    if (fn >= 0) part.fileName = line.substring(fn + 10, line.indexOf('"', fn + 10));
                }
                // The part's bytes end before the CRLF that precedes the next delimiter.
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                return part;
            }
            pos = next;
        }
        throw ApiException.badRequest("no file part");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
