// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The escrow marketplace ("square"): sellers' items with their shelf state, and orders whose price is held
 * from the buyer's balance until the buyer confirms (the seller is paid less the fee) or cancels (refunded).
 * Starting data (categories, fee, limits) comes from guarantee.json beside this file.
 */
public class Guarantee {
    public static final String DATA_FILE = "stubs/server/com/belrerel/stub/server/guarantee.json";

    /** Order states, as the app's tabs name them. */
    public static final int PENDING_PAY = 0, PENDING_DELIVER = 1, PENDING_CONFIRM = 2, COMPLETED = 3,
            CANCELLED = 4, APPEALING = 5, REFUNDED = 6;

    private final State users;
    private final Balances balances;
    public final String token;
    private final BigDecimal feeRate;
    private final Set<Integer> confirmDays = new HashSet<>();
    private final int maxImages;
    private final long maxImageBytes;
    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Image> images = new HashMap<>();
    private BigDecimal fees = BigDecimal.ZERO;
    private int seq = 1000;

    static final class Item {
        String itemNo, sellerUid, title, description, categoryName;
        List<String> coverUrls;
        int categoryId, confirmDays, recommend, status = 1, viewCount;
        BigDecimal price;
        long createdAt;
    }

    static final class Order {
        String orderNo, itemNo, buyerUid, sellerUid, title, token, reason = "";
        BigDecimal price, fee = BigDecimal.ZERO;
        int status, confirmDays;
        long createdAt, paidAt, deliveredAt, completedAt;
    }

    /** An uploaded image, served back at the url its upload returned. */
    public static final class Image {
        public final String contentType;
        public final byte[] bytes;

        Image(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public Guarantee(State users, Balances balances) {
        this.users = users;
        this.balances = balances;
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Path.of(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        token = data.getString("token");
        feeRate = data.getBigDecimal("fee_rate");
        maxImages = data.getIntValue("max_images");
        maxImageBytes = data.getLongValue("max_image_bytes");
        for (Object d : data.getJSONArray("confirm_days")) confirmDays.add((Integer) d);
        for (Object c : data.getJSONArray("categories")) categories.add((JSONObject) c);
        categories.sort(Comparator.comparingInt(c -> c.getIntValue("sort")));
    }

    // ---- items ----

    public synchronized List<JSONObject> categories() {
        return categories.stream().map(c -> {
            JSONObject o = new JSONObject(true);
            o.putAll(c);
            o.put("status", 1);
            return o;
        }).collect(Collectors.toList());
    }

    public synchronized String publish(String sellerUid, JSONObject body) {
        Item item = new Item();
        item.itemNo = "GI" + (++seq);
        item.sellerUid = sellerUid;
        item.createdAt = System.currentTimeMillis();
        apply(item, body);
        items.put(item.itemNo, item);
        return item.itemNo;
    }

    public synchronized void update(String uid, String itemNo, JSONObject body) {
        apply(ownItem(uid, itemNo), body);
    }

    /** Off the shelf (0) or back on it (1): the seller only. */
    public synchronized void setShelf(String uid, String itemNo, int status) {
        ownItem(uid, itemNo).status = status;
    }

    /** The square: items on sale, newest first; recommended ones first on the recommend tab. */
    public synchronized JSONObject list(boolean recommend, Integer categoryId, String keyword, int pageIndex, int pageSize) {
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Item> found = newestFirst(i -> i.status == 1
                && (categoryId == null || i.categoryId == categoryId)
                && (kw.isEmpty() || i.title.toLowerCase(Locale.ROOT).contains(kw)
                || i.description.toLowerCase(Locale.ROOT).contains(kw)));
        if (recommend) found.sort(Comparator.comparingInt((Item i) -> -i.recommend));
        return page(found.stream().map(this::toJson).collect(Collectors.toList()), pageIndex, pageSize);
    }

    /** The seller's own items; status null for all, 1 on sale, 0 off the shelf. */
    public synchronized JSONObject myItems(String uid, Integer status, int pageIndex, int pageSize) {
        List<Item> found = newestFirst(i -> i.sellerUid.equals(uid) && (status == null || i.status == status));
        return page(found.stream().map(this::toJson).collect(Collectors.toList()), pageIndex, pageSize);
    }

    /** One item; a view by anyone but its seller counts. */
    public synchronized JSONObject detail(String uid, String itemNo) {
        Item item = item(itemNo);
        if (!item.sellerUid.equals(uid)) item.viewCount++;
        return toJson(item);
    }

    /** Setup only: marks an item as recommended. */
    public synchronized void setRecommend(String itemNo, boolean recommend) {
        item(itemNo).recommend = recommend ? 1 : 0;
    }

    // ---- orders ----

    /**
     * Buys an item on sale with the buyer's chat password: none set is status 4031, a wrong one is refused;
     * the price is held from the buyer's balance and the order waits for the seller to deliver.
     */
    public synchronized JSONObject placeOrder(String buyerUid, String itemNo, String chatPwd) {
        Item item = item(itemNo);
        if (item.sellerUid.equals(buyerUid)) throw ApiException.badRequest("you cannot buy your own item");
        if (item.status != 1) throw ApiException.badRequest("the item is off the shelf");
        String pwd = users.chatPassword(buyerUid);
        if (pwd == null) throw new ApiException(400, 4031, "chat password not set");
        if (!pwd.equals(chatPwd)) throw ApiException.badRequest("聊天密码错误");
        balances.debit(buyerUid, token, item.price);
        Order o = new Order();
        o.orderNo = "GO" + (++seq);
        o.itemNo = item.itemNo;
        o.buyerUid = buyerUid;
        o.sellerUid = item.sellerUid;
        o.title = item.title;
        o.price = item.price;
        o.token = token;
        o.confirmDays = item.confirmDays;
        o.status = PENDING_DELIVER;
        o.createdAt = o.paidAt = System.currentTimeMillis();
        orders.put(o.orderNo, o);
        JSONObject out = new JSONObject(true);
        out.put("order_no", o.orderNo);
        out.put("status", o.status);
        out.put("expire_at", "");
        return out;
    }

    /** The buyer's ("buy") or seller's ("sell") orders, newest first; status null for all. */
    public synchronized JSONObject orders(String uid, String role, Integer status, int pageIndex, int pageSize) {
        List<JSONObject> found = new ArrayList<>();
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            String party = "buy".equals(role) ? o.buyerUid : o.sellerUid;
            if (party.equals(uid) && (status == null || o.status == status)) found.add(toJson(o));
        }
        return page(found, pageIndex, pageSize);
    }

    public synchronized JSONObject order(String uid, String orderNo) {
        Order o = order(orderNo);
        if (!o.buyerUid.equals(uid) && !o.sellerUid.equals(uid)) throw ApiException.notFound("no such order");
        return toJson(o);
    }

    /** The seller ships: pending delivery → pending confirmation. */
    public synchronized void deliver(String uid, String orderNo) {
        Order o = partyOrder(uid, orderNo, false);
        requireStatus(o, PENDING_DELIVER);
        o.status = PENDING_CONFIRM;
        o.deliveredAt = System.currentTimeMillis();
    }

    /** The buyer confirms receipt: the seller is paid the price less the fee. */
    public synchronized void confirm(String uid, String orderNo) {
        Order o = partyOrder(uid, orderNo, true);
        requireStatus(o, PENDING_CONFIRM);
        o.fee = o.price.multiply(feeRate).setScale(2, RoundingMode.HALF_UP);
        BigDecimal pay = o.price.subtract(o.fee);
        if (pay.signum() > 0) balances.credit(o.sellerUid, o.token, pay);
        fees = fees.add(o.fee);
        o.status = COMPLETED;
        o.completedAt = System.currentTimeMillis();
    }

    /** The buyer cancels before delivery: the held price goes back. */
    public synchronized void cancel(String uid, String orderNo, String reason) {
        Order o = partyOrder(uid, orderNo, true);
        if (o.status != PENDING_PAY && o.status != PENDING_DELIVER) {
            throw ApiException.badRequest("the order can no longer be cancelled");
        }
        if (o.status == PENDING_DELIVER) balances.credit(o.buyerUid, o.token, o.price);
        o.status = CANCELLED;
        o.reason = reason == null ? "" : reason;
    }

    /** The buyer disputes a delivery: the money stays held until the appeal is settled. */
    public synchronized void appeal(String uid, String orderNo, String reason) {
        if (reason == null || reason.isBlank()) throw ApiException.badRequest("reason is empty");
        Order o = partyOrder(uid, orderNo, true);
        requireStatus(o, PENDING_CONFIRM);
        o.status = APPEALING;
        o.reason = reason.trim();
    }

    /** The appeal's reason, or the cancel's. */
    public synchronized String reason(String orderNo) {
        return order(orderNo).reason;
    }

    /** Fees taken so far. */
    public synchronized BigDecimal fees() {
        return fees;
    }

    // ---- images ----

    public synchronized String storeImage(String contentType, byte[] bytes, String ext) {
        if (bytes.length == 0) throw ApiException.badRequest("file is empty");
        if (bytes.length > maxImageBytes) throw ApiException.badRequest("image is larger than " + maxImageBytes + " bytes");
        if (contentType == null || !contentType.startsWith("image/")) throw ApiException.badRequest("not an image");
        String name = "img" + (++seq) + ext;
        images.put(name, new Image(contentType, bytes));
        return name;
    }

    public synchronized Image image(String name) {
        Image image = images.get(name);
        if (image == null) throw ApiException.notFound("no such image");
        return image;
    }

    // ---- rules shared by the calls above ----

    private void apply(Item item, JSONObject body) {
        String title = body.getString("title");
        if (title == null || title.isBlank()) throw ApiException.badRequest("title is empty");
        BigDecimal price = body.getBigDecimal("price");
        if (price == null || price.signum() <= 0) throw ApiException.badRequest("price must be above 0");
        JSONArray covers = body.getJSONArray("cover_urls");
        if (covers == null || covers.isEmpty()) throw ApiException.badRequest("at least one image is needed");
        if (covers.size() > maxImages) throw ApiException.badRequest("at most " + maxImages + " images");
        // The app sends the category by name; the square's list filters it by id.
        String categoryName = body.getString("category");
        JSONObject category = categories.stream().filter(c -> c.getString("name").equals(categoryName))
                .findFirst().orElseThrow(() -> ApiException.badRequest("unknown category: " + categoryName));
        int days = body.containsKey("confirm_days") ? body.getIntValue("confirm_days") : 3;
        if (!confirmDays.contains(days)) throw ApiException.badRequest("confirm_days must be one of " + confirmDays);
        item.title = title.trim();
        String description = body.getString("description");
        item.description = description == null ? "" : description.trim();
        item.coverUrls = covers.toJavaList(String.class);
        item.categoryId = category.getIntValue("id");
        item.categoryName = categoryName;
        item.price = price;
        item.confirmDays = days;
    }

    private Item item(String itemNo) {
        Item item = items.get(itemNo);
        if (item == null) throw ApiException.notFound("no such item");
        return item;
    }

    private Item ownItem(String uid, String itemNo) {
        Item item = item(itemNo);
        if (!item.sellerUid.equals(uid)) throw new ApiException(403, "not your item");
        return item;
    }

    private Order order(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw ApiException.notFound("no such order");
        return o;
    }

    /** The order, if {@code uid} is its buyer ({@code buyer}) or its seller; 403 for the other party. */
    private Order partyOrder(String uid, String orderNo, boolean buyer) {
        Order o = order(orderNo);
        if (!o.buyerUid.equals(uid) && !o.sellerUid.equals(uid)) throw ApiException.notFound("no such order");
        if (!(buyer ? o.buyerUid : o.sellerUid).equals(uid)) {
            throw new ApiException(403, buyer ? "only the buyer can do this" : "only the seller can do this");
        }
        return o;
    }

    private static void requireStatus(Order o, int status) {
        if (o.status != status) throw ApiException.badRequest("the order is not in the right state for this");
    }

    private List<Item> newestFirst(Predicate<Item> filter) {
        List<Item> out = new ArrayList<>();
        List<Item> all = new ArrayList<>(items.values());
        for (int i = all.size() - 1; i >= 0; i--) if (filter.test(all.get(i))) out.add(all.get(i));
        return out;
    }

    private static JSONObject page(List<JSONObject> all, int pageIndex, int pageSize) {
        if (pageIndex < 1) throw ApiException.badRequest("page_index starts at 1");
        if (pageSize < 1 || pageSize > 100) throw ApiException.badRequest("page_size must be 1..100");
        int from = Math.min(all.size(), (pageIndex - 1) * pageSize);
        JSONObject o = new JSONObject(true);
        o.put("count", all.size());
        o.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return o;
    }

    private String name(String uid) {
        State.User u = users.user(uid);
        return u == null ? "" : u.name;
    }

    private static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private JSONObject toJson(Item i) {
        JSONObject o = new JSONObject(true);
        o.put("item_no", i.itemNo);
        o.put("seller_uid", i.sellerUid);
        o.put("seller_name", name(i.sellerUid));
        o.put("title", i.title);
        o.put("description", i.description);
        o.put("cover_urls", i.coverUrls);
        o.put("category", i.categoryName);
        o.put("price", i.price);
        o.put("token_symbol", token);
        o.put("confirm_days", i.confirmDays);
        o.put("is_recommend", i.recommend);
        o.put("status", i.status);
        o.put("view_count", i.viewCount);
        o.put("consult_count", 0);
        o.put("created_at", time(i.createdAt));
        return o;
    }

    private JSONObject toJson(Order r) {
        JSONObject o = new JSONObject(true);
        o.put("order_no", r.orderNo);
        o.put("item_no", r.itemNo);
        o.put("buyer_uid", r.buyerUid);
        o.put("buyer_name", name(r.buyerUid));
        o.put("seller_uid", r.sellerUid);
        o.put("seller_name", name(r.sellerUid));
        o.put("title", r.title);
        o.put("price", r.price);
        o.put("token_symbol", r.token);
        o.put("status", r.status);
        o.put("is_safe", 1);
        o.put("expire_at", r.deliveredAt == 0 ? "" : time(r.deliveredAt + r.confirmDays * 86_400_000L));
        o.put("paid_at", time(r.paidAt));
        o.put("delivered_at", time(r.deliveredAt));
        o.put("completed_at", time(r.completedAt));
        o.put("created_at", time(r.createdAt));
        return o;
    }
}
