// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Blind boxes and fragments over one state: the shop (boxes with price, stock and rewards from boxes.json), orders
 * paid from the wallet ledger with the chat password, each user's box warehouse, opening (a fragment drawn by the
 * rewards' probabilities), gifts with a claim limit and expiry, the fragment market (listings, buying with a tax to
 * the fragment's pool, delisting), compose and upgrade recipes, and their logs.
 */
public class BoxState {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int BOX_UNOPENED = 0;
    static final int BOX_OPENED = 1;
    static final int BOX_GIFTED = 2;
    static final int LISTING_ON_SALE = 0;
    static final int LISTING_SOLD = 1;
    static final int LISTING_DELISTED = 2;
    static final int SOURCE_BOX = 1;
    static final int SOURCE_TRADE = 2;
    static final int SOURCE_UPGRADE = 3;

    static final class Order {
        String id;
        String uid;
        int boxId;
        int quantity;
        String symbol;
        BigDecimal totalUsd;
        BigDecimal feeUsd;
        BigDecimal payableUsd;
        BigDecimal payableAmount;
        String status = "pending";
    }

    static final class BoxItem {
        int warehouseId;
        int orderId;
        String uid;
        int boxId;
        int status = BOX_UNOPENED;
        String createdAt;
    }

    static final class UserFragment {
        long id;
        String uid;
        long fragmentId;
        long boxId;
        int source;
        String createdAt;
        long marketId;
    }

    static final class Listing {
        long id;
        String uid;
        long userFragmentId;
        long fragmentId;
        BigDecimal price;
        String symbol;
        int status = LISTING_ON_SALE;
        String createdAt;
    }

    static final class Claim {
        String uid;
        String at;
        int count;
    }

    static final class Gift {
        int id;
        String senderUid;
        String receiverUid;
        int boxId;
        int sendCount;
        int claimLimit;
        int sendType;
        LocalDateTime expireAt;
        final List<BoxItem> boxes = new ArrayList<>();
        final List<Claim> claims = new ArrayList<>();
        boolean expired;
    }

    static final class Stats {
        long tradeCount;
        BigDecimal volUsd = BigDecimal.ZERO;
        BigDecimal taxPoolUsd = BigDecimal.ZERO;
    }

    private final State state;
    final BigDecimal orderFeeRate;
    final BigDecimal tradeTaxRate;
    private final Map<String, JSONObject> payTokens = new LinkedHashMap<>();
    private final JSONArray categories;
    private final Map<Long, JSONObject> fragments = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> boxes = new LinkedHashMap<>();
    private final Map<Long, JSONObject> composeRecipes = new LinkedHashMap<>();
    private final Map<Long, JSONObject> upgradeRecipes = new LinkedHashMap<>();
    private final Map<Integer, Integer> sold = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<BoxItem> boxItems = new ArrayList<>();
    private final List<UserFragment> userFragments = new ArrayList<>();
    private final Map<Long, Listing> listings = new LinkedHashMap<>();
    private final Map<Integer, Gift> gifts = new HashMap<>();
    private final Map<Long, Stats> stats = new HashMap<>();
    private final Map<String, List<JSONObject>> composeLogs = new HashMap<>();
    private final Map<String, List<JSONObject>> upgradeLogs = new HashMap<>();
    private final Map<String, List<JSONObject>> createdBoxes = new HashMap<>();
    private int nextOrderId = 1001;
    private int nextWarehouseId = 1;
    private long nextUserFragmentId = 1;
    private long nextListingId = 1;
    private int nextGiftId = 1;
    private long nextLogId = 1;
    private int nextCreatedBoxId = 1;
    /** The draw for opening a box; tests may seed it. */
    public Random random = new Random();
    /** The time stamped on records and checked against a gift's expiry; tests may move it. */
    public Clock clock = Clock.systemDefaultZone();

    public BoxState(State state) {
        this.state = state;
        JSONObject data = JSON.parseObject(readData());
        orderFeeRate = data.getBigDecimal("order_fee_rate");
        tradeTaxRate = data.getBigDecimal("trade_tax_rate");
        for (Object o : data.getJSONArray("pay_tokens")) payTokens.put(((JSONObject) o).getString("symbol"), (JSONObject) o);
        categories = data.getJSONArray("categories");
        for (Object o : data.getJSONArray("fragments")) fragments.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object o : data.getJSONArray("boxes")) boxes.put(((JSONObject) o).getInteger("id"), (JSONObject) o);
        for (Object o : data.getJSONArray("compose_recipes")) composeRecipes.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object o : data.getJSONArray("upgrade_recipes")) upgradeRecipes.put(((JSONObject) o).getLong("id"), (JSONObject) o);
    }

    private static String readData() {
        Path p = Path.of(System.getProperty("user.dir"), "stubs/server/com/belrerel/stub/server/boxes.json");
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String now() {
        return LocalDateTime.now(clock).format(TIME);
    }

    // ---------- money: the wallet ledger ({@link WalletLedger}) ----------

    private BigDecimal priceUsd(String symbol) {
        return state.wallet.priceUsd(symbol);
    }

    /** Adds amount (negative: takes it) to the user's balance in symbol; refused when the balance would go below 0. */
    private void book(String uid, String symbol, BigDecimal amount, String remark) {
        state.wallet.pay(uid, symbol, amount, remark);
    }

    /** The chat password: status 4031 when none is set, "聊天密码错误" when it does not match. */
    private void checkChatPassword(String uid, String chatPwd) {
        String pwd = state.chatPassword(uid);
        if (pwd == null) throw new ApiException(400, 4031, "请先设置聊天密码");
        if (!pwd.equals(chatPwd)) throw new ApiException(400, 4032, "聊天密码错误");
    }

    private JSONObject payToken(String symbol) {
        JSONObject t = symbol == null ? null : payTokens.get(symbol.toUpperCase());
        if (t == null) throw ApiException.badRequest("不支持的代币: " + symbol);
        return t;
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    // ---------- blind boxes ----------

    private JSONObject box(int id) {
        JSONObject b = boxes.get(id);
        if (b == null) throw ApiException.notFound("盲盒不存在");
        return b;
    }

    private JSONObject fragment(long id) {
        return fragments.get(id);
    }

    private int stockLeft(int boxId) {
        return box(boxId).getIntValue("total") - sold.getOrDefault(boxId, 0);
    }

    private JSONObject boxSummary(JSONObject b) {
        int id = b.getIntValue("id");
        List<JSONObject> frags = rewardFragments(b);
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", b.getString("name"));
        o.put("description", b.getString("description"));
        o.put("icon", "");
        o.put("price", b.getDoubleValue("price"));
        o.put("sold", sold.getOrDefault(id, 0));
        o.put("total", b.getIntValue("total"));
        o.put("min_value", frags.stream().mapToDouble(f -> f.getDoubleValue("value_usd")).min().orElse(0));
        o.put("max_value", frags.stream().mapToDouble(f -> f.getDoubleValue("value_usd")).max().orElse(0));
        double rare = 0;
        for (Object r : b.getJSONArray("rewards")) {
            JSONObject rw = (JSONObject) r;
            if (!"N".equals(fragment(rw.getLongValue("fragment_id")).getString("rarity"))) rare += rw.getDoubleValue("probability");
        }
        o.put("probability", rare);
        return o;
    }

    private List<JSONObject> rewardFragments(JSONObject b) {
        List<JSONObject> out = new ArrayList<>();
        for (Object r : b.getJSONArray("rewards")) out.add(fragment(((JSONObject) r).getLongValue("fragment_id")));
        return out;
    }

    /** blindbox/list */
    public synchronized JSONArray boxList(int page, int size) {
        if (page < 1 || size < 1) throw ApiException.badRequest("page and size must be positive");
        JSONArray out = new JSONArray();
        boxes.values().stream().skip((long) (page - 1) * size).limit(size).forEach(b -> out.add(boxSummary(b)));
        return out;
    }

    /** blindbox/{id} */
    public synchronized JSONObject boxDetail(int id) {
        JSONObject b = box(id);
        JSONObject o = boxSummary(b);
        JSONArray rewards = new JSONArray();
        JSONArray frags = new JSONArray();
        for (Object r : b.getJSONArray("rewards")) {
            JSONObject rw = (JSONObject) r;
            JSONObject f = fragment(rw.getLongValue("fragment_id"));
            JSONObject ro = new JSONObject(true);
            ro.put("name", f.getString("name"));
            ro.put("rarity", f.getString("rarity"));
            ro.put("image", "");
            ro.put("value_min", f.getDoubleValue("value_usd"));
            ro.put("value_max", f.getDoubleValue("value_usd"));
            ro.put("probability", rw.getDoubleValue("probability"));
            rewards.add(ro);
            JSONObject fo = new JSONObject(true);
            fo.put("name", f.getString("name"));
            fo.put("description", f.getString("description"));
            fo.put("rarity", f.getString("rarity"));
            fo.put("image", "");
            frags.add(fo);
        }
        o.put("rewards", rewards);
        o.put("fragments", frags);
        return o;
    }

    /** blindbox/tokens */
    public synchronized JSONArray payTokens() {
        JSONArray out = new JSONArray();
        for (JSONObject t : payTokens.values()) {
            JSONObject o = new JSONObject(true);
            o.put("id", t.getIntValue("id"));
            o.put("name", t.getString("name"));
            o.put("symbol", t.getString("symbol"));
            o.put("network", t.getString("network"));
            o.put("icon", "");
            o.put("description", t.getString("description"));
            o.put("contract_address", "");
            out.add(o);
        }
        return out;
    }

    /** blindbox/{id}/buy-info: the quantity range is capped by the stock left; the first pay token is recommended. */
    public synchronized JSONObject buyInfo(int id) {
        JSONObject b = box(id);
        JSONObject o = new JSONObject(true);
        o.put("box_id", id);
        o.put("name", b.getString("name"));
        o.put("description", b.getString("description"));
        o.put("icon", "");
        o.put("price", b.getDoubleValue("price"));
        o.put("min_quantity", b.getIntValue("min_quantity"));
        o.put("max_quantity", Math.min(b.getIntValue("max_quantity"), stockLeft(id)));
        o.put("quick_options", b.getJSONArray("quick_options"));
        JSONObject t = payTokens.values().iterator().next();
        JSONObject rt = new JSONObject(true);
        rt.put("symbol", t.getString("symbol"));
        rt.put("name", t.getString("name"));
        rt.put("network", t.getString("network"));
        rt.put("price", priceUsd(t.getString("symbol")).doubleValue());
        rt.put("fee_usd", money(b.getBigDecimal("price").multiply(orderFeeRate)).doubleValue());
        rt.put("icon", "");
        o.put("recommend_token", rt);
        return o;
    }

    /** blindbox/order: the total and fee in USD, and what is payable in the chosen token at its price. */
    public synchronized JSONObject order(String uid, int boxId, int quantity, String symbol) {
        JSONObject b = box(boxId);
        JSONObject t = payToken(symbol);
        if (quantity < b.getIntValue("min_quantity") || quantity > b.getIntValue("max_quantity")) {
            throw ApiException.badRequest("购买数量需在 " + b.getIntValue("min_quantity") + " 到 " + b.getIntValue("max_quantity") + " 之间");
        }
        if (quantity > stockLeft(boxId)) throw ApiException.badRequest("库存不足");
        Order o = new Order();
        o.id = String.valueOf(nextOrderId++);
        o.uid = uid;
        o.boxId = boxId;
        o.quantity = quantity;
        o.symbol = t.getString("symbol");
        o.totalUsd = b.getBigDecimal("price").multiply(BigDecimal.valueOf(quantity));
        o.feeUsd = money(o.totalUsd.multiply(orderFeeRate));
        o.payableUsd = o.totalUsd.add(o.feeUsd);
        o.payableAmount = o.payableUsd.divide(priceUsd(o.symbol), 8, RoundingMode.UP).stripTrailingZeros();
        orders.put(o.id, o);
        return orderJson(o);
    }

    private JSONObject orderJson(Order o) {
        JSONObject out = new JSONObject(true);
        out.put("order_id", o.id);
        out.put("total_usd", o.totalUsd.doubleValue());
        out.put("fee_usd", o.feeUsd.doubleValue());
        out.put("payable_usd", o.payableUsd.doubleValue());
        out.put("payable_amount", o.payableAmount.doubleValue());
        out.put("token_symbol", o.symbol);
        out.put("status", o.status);
        return out;
    }

    private Order ownOrder(String uid, String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.uid.equals(uid)) throw ApiException.notFound("订单不存在");
        if (!"pending".equals(o.status)) throw ApiException.badRequest("订单已" + ("paid".equals(o.status) ? "支付" : "取消"));
        return o;
    }

    /** blindbox/order/{id}/pay: checks the chat password, debits the payable amount, puts the boxes in the warehouse. */
    public synchronized JSONObject pay(String uid, String orderId, String chatPwd) {
        Order o = ownOrder(uid, orderId);
        checkChatPassword(uid, chatPwd);
        if (o.quantity > stockLeft(o.boxId)) throw ApiException.badRequest("库存不足");
        book(uid, o.symbol, o.payableAmount.negate(), "blind box order " + o.id);
        sold.merge(o.boxId, o.quantity, Integer::sum);
        for (int i = 0; i < o.quantity; i++) {
            BoxItem item = new BoxItem();
            item.warehouseId = nextWarehouseId++;
            item.orderId = Integer.parseInt(o.id);
            item.uid = uid;
            item.boxId = o.boxId;
            item.createdAt = now();
            boxItems.add(item);
        }
        o.status = "paid";
        JSONObject out = new JSONObject(true);
        out.put("status", 1);
        return out;
    }

    /** blindbox/order/{id}/cancel */
    public synchronized JSONObject cancel(String uid, String orderId) {
        ownOrder(uid, orderId).status = "cancelled";
        return Response.ok();
    }

    /** The user's orders still waiting for payment. */
    public synchronized long pendingOrders(String uid) {
        return orders.values().stream().filter(o -> o.uid.equals(uid) && "pending".equals(o.status)).count();
    }

    /** blindbox/warehouse?status= */
    public synchronized JSONArray warehouse(String uid, int status) {
        JSONArray out = new JSONArray();
        for (BoxItem i : boxItems) {
            if (!i.uid.equals(uid) || i.status != status) continue;
            JSONObject b = box(i.boxId);
            JSONObject o = new JSONObject(true);
            o.put("warehouse_id", i.warehouseId);
            o.put("order_id", i.orderId);
            o.put("box_id", i.boxId);
            o.put("box_name", b.getString("name"));
            o.put("box_icon", "");
            o.put("box_type", "normal");
            o.put("status", i.status);
            o.put("created_at", i.createdAt);
            out.add(o);
        }
        return out;
    }

    /** blindbox/open: draws one fragment by the rewards' probabilities and gives it to the user. */
    public synchronized JSONObject open(String uid, int warehouseId) {
        BoxItem item = boxItems.stream().filter(i -> i.warehouseId == warehouseId && i.uid.equals(uid)).findFirst()
                .orElseThrow(() -> ApiException.notFound("盲盒不在仓库中"));
        if (item.status != BOX_UNOPENED) throw ApiException.badRequest("盲盒已开启");
        JSONArray rewards = box(item.boxId).getJSONArray("rewards");
        double total = rewards.stream().mapToDouble(r -> ((JSONObject) r).getDoubleValue("probability")).sum();
        double x = random.nextDouble() * total;
        JSONObject won = (JSONObject) rewards.get(rewards.size() - 1);
        for (Object r : rewards) {
            x -= ((JSONObject) r).getDoubleValue("probability");
            if (x < 0) {
                won = (JSONObject) r;
                break;
            }
        }
        item.status = BOX_OPENED;
        UserFragment uf = giveFragment(uid, won.getLongValue("fragment_id"), item.boxId, SOURCE_BOX);
        JSONObject f = fragment(uf.fragmentId);
        JSONObject o = new JSONObject(true);
        o.put("user_fragment_id", uf.id);
        o.put("fragment_id", uf.fragmentId);
        o.put("name", f.getString("name"));
        o.put("description", f.getString("description"));
        o.put("rarity", f.getString("rarity"));
        o.put("image", "");
        return o;
    }

    private UserFragment giveFragment(String uid, long fragmentId, long boxId, int source) {
        UserFragment uf = new UserFragment();
        uf.id = nextUserFragmentId++;
        uf.uid = uid;
        uf.fragmentId = fragmentId;
        uf.boxId = boxId;
        uf.source = source;
        uf.createdAt = now();
        userFragments.add(uf);
        return uf;
    }

    /** blindbox/send: sets send_count of the sender's unopened boxes aside for up to claim_limit claimers. */
    public synchronized JSONObject send(String uid, JSONObject body) {
        int boxId = body.getIntValue("box_id");
        JSONObject b = box(boxId);
        int count = body.getIntValue("send_count");
        int limit = body.getIntValue("claim_limit");
        int hours = body.getIntValue("expire_hours");
        String receiver = body.getString("receiver_uid");
        if (receiver == null || receiver.isBlank()) throw ApiException.badRequest("receiver_uid is empty");
        if (count < 1) throw ApiException.badRequest("赠送数量至少为 1");
        if (limit < 1 || limit > count) throw ApiException.badRequest("可领取次数需在 1 到赠送数量之间");
        if (hours < 1) throw ApiException.badRequest("expire_hours must be positive");
        List<BoxItem> mine = boxItems.stream().filter(i -> i.uid.equals(uid) && i.boxId == boxId && i.status == BOX_UNOPENED)
                .limit(count).collect(Collectors.toList());
        if (mine.size() < count) throw ApiException.badRequest("仓库中该盲盒不足 " + count + " 个");
        Gift g = new Gift();
        g.id = nextGiftId++;
        g.senderUid = uid;
        g.receiverUid = receiver;
        g.boxId = boxId;
        g.sendCount = count;
        g.claimLimit = limit;
        g.sendType = body.getIntValue("send_type");
        g.expireAt = LocalDateTime.now(clock).plusHours(hours);
        for (BoxItem i : mine) {
            i.status = BOX_GIFTED;
            g.boxes.add(i);
        }
        gifts.put(g.id, g);
        JSONObject o = new JSONObject(true);
        o.put("box_name", b.getString("name"));
        o.put("claim_limit", limit);
        o.put("expire_at", g.expireAt.format(TIME));
        o.put("send_count", count);
        o.put("send_id", g.id);
        o.put("send_type", g.sendType);
        return o;
    }

    private Gift gift(String sendId) {
        Gift g;
        try {
            g = gifts.get(Integer.parseInt(sendId.trim()));
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null) throw ApiException.notFound("赠送记录不存在");
        // An expired gift gives its unclaimed boxes back to the sender.
        if (!g.expired && LocalDateTime.now(clock).isAfter(g.expireAt)) {
            g.expired = true;
            for (BoxItem i : g.boxes) {
                i.status = BOX_UNOPENED;
            }
            g.boxes.clear();
        }
        return g;
    }

    /** Why the user cannot claim the gift, or null when they can. */
    private String cannotClaim(Gift g, String uid) {
        if (g.senderUid.equals(uid)) return "不能领取自己赠送的盲盒";
        if (g.claims.stream().anyMatch(c -> c.uid.equals(uid))) return "已领取";
        if (g.expired) return "已过期";
        if (g.boxes.isEmpty() || g.claims.size() >= g.claimLimit) return "已领完";
        return null;
    }

    /** blindbox/receive: once per user; each claim takes an even share of what is left, the last claim all of it. */
    public synchronized JSONObject receive(String uid, int sendId) {
        Gift g = gift(String.valueOf(sendId));
        String why = cannotClaim(g, uid);
        if (why != null) throw ApiException.badRequest(why);
        int share = g.boxes.size() / (g.claimLimit - g.claims.size());
        JSONArray ids = new JSONArray();
        for (int k = 0; k < share; k++) {
            BoxItem i = g.boxes.remove(0);
            i.uid = uid;
            i.status = BOX_UNOPENED;
            ids.add(i.warehouseId);
        }
        Claim c = new Claim();
        c.uid = uid;
        c.at = now();
        c.count = share;
        g.claims.add(c);
        JSONObject o = new JSONObject(true);
        o.put("box_name", box(g.boxId).getString("name"));
        o.put("send_id", g.id);
        o.put("claim_count", share);
        o.put("warehouse_ids", ids);
        return o;
    }

    /** blindbox/send/{id}/claim-status: status 0 while boxes are left to claim, 1 when all are claimed, 2 expired. */
    public synchronized JSONObject claimStatus(String uid, String sendId) {
        Gift g = gift(sendId);
        int claimed = g.claims.stream().mapToInt(c -> c.count).sum();
        Claim mine = g.claims.stream().filter(c -> c.uid.equals(uid)).findFirst().orElse(null);
        String why = cannotClaim(g, uid);
        State.User sender = state.user(g.senderUid);
        JSONObject o = new JSONObject(true);
        o.put("status", g.expired ? 2 : g.boxes.isEmpty() || g.claims.size() >= g.claimLimit ? 1 : 0);
        o.put("send_id", g.id);
        o.put("box_name", box(g.boxId).getString("name"));
        o.put("box_icon", "");
        o.put("total_count", g.sendCount);
        o.put("claim_count", claimed);
        o.put("remain_count", g.boxes.size());
        o.put("claimed", mine != null);
        o.put("claimed_at", mine == null ? "" : mine.at);
        o.put("can_claim", why == null);
        o.put("cannot_reason", why == null ? "" : why);
        o.put("expire_at", g.expireAt.format(TIME));
        o.put("send_type", g.sendType);
        o.put("sender_name", sender == null ? "" : sender.name);
        o.put("sender_uid", g.senderUid);
        JSONArray details = new JSONArray();
        for (Claim c : g.claims) {
            State.User u = state.user(c.uid);
            JSONObject d = new JSONObject(true);
            d.put("claimed_uid", c.uid);
            d.put("claimed_name", u == null ? "" : u.name);
            d.put("claimed_at", c.at);
            d.put("claim_count", c.count);
            details.add(d);
        }
        o.put("claim_details", details);
        return o;
    }

    /** blindbox/create: a box the user funds with send_amount USDT, split into box_count parts. */
    public synchronized JSONObject createBox(String uid, JSONObject body) {
        BigDecimal amount = body.getBigDecimal("send_amount");
        int count = body.getIntValue("box_count");
        if (amount == null || amount.signum() <= 0) throw ApiException.badRequest("send_amount must be positive");
        if (count < 1) throw ApiException.badRequest("box_count must be positive");
        book(uid, "USDT", amount.negate(), "blind box created");
        JSONObject o = new JSONObject(true);
        o.put("box_id", nextCreatedBoxId++);
        o.put("icon", body.getString("icon") == null ? "" : body.getString("icon"));
        o.put("send_amount", amount);
        o.put("box_count", count);
        o.put("remain_count", count);
        o.put("remain_amount", amount);
        o.put("avg_amount", amount.divide(BigDecimal.valueOf(count), 8, RoundingMode.DOWN).stripTrailingZeros());
        o.put("normal_rate", body.getIntValue("normal_rate"));
        o.put("rare_rate", body.getIntValue("rare_rate"));
        o.put("status", 0);
        o.put("created_at", now());
        createdBoxes.computeIfAbsent(uid, k -> new ArrayList<>()).add(o);
        JSONObject bean = new JSONObject(true);
        bean.put("box_id", o.get("box_id"));
        bean.put("box_name", "");
        bean.put("box_icon", o.get("icon"));
        bean.put("status", 0);
        bean.put("created_at", o.get("created_at"));
        return bean;
    }

    /** blindbox/my */
    public synchronized JSONArray createdBoxes(String uid) {
        return new JSONArray(new ArrayList<>(createdBoxes.getOrDefault(uid, List.of())));
    }

    // ---------- fragments ----------

    private List<UserFragment> held(String uid, long fragmentId) {
        return userFragments.stream().filter(f -> f.uid.equals(uid) && f.fragmentId == fragmentId && f.marketId == 0)
                .collect(Collectors.toList());
    }

    private Stats stats(long fragmentId) {
        return stats.computeIfAbsent(fragmentId, k -> new Stats());
    }

    /** blindbox/my-fragments: every fragment the user holds, those on sale with their listing. */
    public synchronized JSONArray myFragments(String uid) {
        JSONArray out = new JSONArray();
        for (UserFragment uf : userFragments) {
            if (!uf.uid.equals(uid)) continue;
            JSONObject f = fragment(uf.fragmentId);
            JSONObject o = new JSONObject(true);
            o.put("user_fragment_id", uf.id);
            o.put("box_id", uf.boxId);
            o.put("fragment_id", uf.fragmentId);
            o.put("name", f.getString("name"));
            o.put("description", f.getString("description"));
            o.put("rarity", f.getString("rarity"));
            o.put("image", "");
            o.put("source", uf.source);
            o.put("created_at", uf.createdAt);
            o.put("on_sale", uf.marketId != 0);
            o.put("market_id", uf.marketId);
            o.put("market_price", uf.marketId == 0 ? 0 : listings.get(uf.marketId).price.doubleValue());
            out.add(o);
        }
        return out;
    }

    /** fragment/categories */
    public synchronized JSONArray categories() {
        JSONArray out = new JSONArray();
        for (Object c : categories) {
            JSONObject o = new JSONObject(true);
            o.putAll((JSONObject) c);
            o.put("icon", "");
            out.add(o);
        }
        return out;
    }

    private BigDecimal minListingPrice(long fragmentId) {
        return listings.values().stream().filter(l -> l.fragmentId == fragmentId && l.status == LISTING_ON_SALE)
                .map(l -> l.price).min(Comparator.naturalOrder()).orElse(null);
    }

    /** fragment/hot: fragments that were traded or are listed, most traded first. */
    public synchronized JSONArray hot(int limit) {
        JSONArray out = new JSONArray();
        fragments.values().stream()
                .filter(f -> stats(f.getLongValue("id")).tradeCount > 0 || minListingPrice(f.getLongValue("id")) != null)
                .sorted(Comparator.comparingLong((JSONObject f) -> -stats(f.getLongValue("id")).tradeCount))
                .limit(Math.max(limit, 0))
                .forEach(f -> {
                    long id = f.getLongValue("id");
                    Stats s = stats(id);
                    BigDecimal min = minListingPrice(id);
                    JSONObject o = new JSONObject(true);
                    o.put("fragment_id", id);
                    o.put("fragment_name", f.getString("name"));
                    o.put("fragment_image", "");
                    o.put("fragment_rarity", f.getString("rarity"));
                    o.put("category_id", f.getLongValue("category_id"));
                    o.put("trade_count", s.tradeCount);
                    o.put("avg_price", s.tradeCount == 0 ? 0 : s.volUsd.divide(BigDecimal.valueOf(s.tradeCount), 8, RoundingMode.HALF_UP).doubleValue());
                    o.put("min_price", min == null ? 0 : min.doubleValue());
                    out.add(o);
                });
        return out;
    }

    private JSONObject listingJson(Listing l) {
        JSONObject f = fragment(l.fragmentId);
        JSONObject o = new JSONObject(true);
        o.put("id", l.id);
        o.put("uid", l.uid);
        o.put("fragment_id", l.fragmentId);
        o.put("fragment_name", f.getString("name"));
        o.put("fragment_image", "");
        o.put("fragment_rarity", f.getString("rarity"));
        o.put("category_id", f.getLongValue("category_id"));
        o.put("price", l.price.doubleValue());
        o.put("token_symbol", l.symbol);
        o.put("status", l.status);
        o.put("created_at", l.createdAt);
        return o;
    }

    /** fragment/market: listings on sale, filtered by category and rarity, sorted by price, one page of them. */
    public synchronized JSONObject market(Long categoryId, String rarity, String priceOrder, int pageIndex, int pageSize) {
        if (pageIndex < 1 || pageSize < 1) throw ApiException.badRequest("page_index and page_size must be positive");
        if (priceOrder != null && !priceOrder.equals("asc") && !priceOrder.equals("desc")) {
            throw ApiException.badRequest("price_order must be asc or desc");
        }
        Comparator<Listing> order = Comparator.comparing((Listing l) -> l.price);
        if ("desc".equals(priceOrder)) order = order.reversed();
        if (priceOrder == null) order = Comparator.comparingLong((Listing l) -> -l.id);
        List<Listing> all = listings.values().stream()
                .filter(l -> l.status == LISTING_ON_SALE)
                .filter(l -> categoryId == null || fragment(l.fragmentId).getLongValue("category_id") == categoryId)
                .filter(l -> rarity == null || rarity.equals(fragment(l.fragmentId).getString("rarity")))
                .sorted(order.thenComparingLong(l -> l.id))
                .collect(Collectors.toList());
        JSONArray list = new JSONArray();
        all.stream().skip((long) (pageIndex - 1) * pageSize).limit(pageSize).forEach(l -> list.add(listingJson(l)));
        JSONObject o = new JSONObject(true);
        o.put("count", all.size());
        o.put("list", list);
        return o;
    }

    /** fragment/{fid}/detail: the current price is the lowest listing, else the fragment's value. */
    public synchronized JSONObject fragmentDetail(String uid, long fragmentId) {
        JSONObject f = fragment(fragmentId);
        if (f == null) throw ApiException.notFound("碎片不存在");
        Stats s = stats(fragmentId);
        BigDecimal min = minListingPrice(fragmentId);
        JSONObject o = new JSONObject(true);
        o.put("id", fragmentId);
        o.put("name", f.getString("name"));
        o.put("description", f.getString("description"));
        o.put("image", "");
        o.put("rarity", f.getString("rarity"));
        o.put("category_id", f.getLongValue("category_id"));
        o.put("current_price", min == null ? f.getDoubleValue("value_usd") : min.doubleValue());
        o.put("tax_pool_usd", s.taxPoolUsd.doubleValue());
        o.put("trade_count", s.tradeCount);
        o.put("total_vol_usd", s.volUsd.doubleValue());
        o.put("held_count", held(uid, fragmentId).size());
        o.put("total_pieces", f.getIntValue("total_pieces"));
        o.put("rwa_no", f.getString("rwa_no"));
        o.put("fragment_no", f.getString("fragment_no"));
        o.put("is_tradable", 1);
        o.put("tax_rate", tradeTaxRate.doubleValue());
        return o;
    }

    /** fragment/market (POST): lists each of the user's fragments that is not on sale yet, at one price each. */
    public synchronized JSONObject sell(String uid, List<Long> userFragmentIds, BigDecimal price, String symbol, String chatPwd) {
        if (userFragmentIds == null || userFragmentIds.isEmpty()) throw ApiException.badRequest("请选择碎片");
        if (price == null || price.signum() <= 0) throw ApiException.badRequest("价格必须大于 0");
        String sym = payToken(symbol).getString("symbol");
        checkChatPassword(uid, chatPwd);
        List<UserFragment> chosen = new ArrayList<>();
        for (Long id : userFragmentIds) {
            UserFragment uf = userFragments.stream().filter(f -> f.id == id && f.uid.equals(uid)).findFirst()
                    .orElseThrow(() -> ApiException.notFound("碎片不存在: " + id));
            if (uf.marketId != 0 || chosen.contains(uf)) throw ApiException.badRequest("碎片已在售: " + id);
            chosen.add(uf);
        }
        JSONArray ids = new JSONArray();
        for (UserFragment uf : chosen) {
            Listing l = new Listing();
            l.id = nextListingId++;
            l.uid = uid;
            l.userFragmentId = uf.id;
            l.fragmentId = uf.fragmentId;
            l.price = price;
            l.symbol = sym;
            l.createdAt = now();
            listings.put(l.id, l);
            uf.marketId = l.id;
            ids.add(l.id);
        }
        JSONObject o = new JSONObject(true);
        o.put("ids", ids);
        o.put("count", ids.size());
        return o;
    }

    private Listing onSale(long marketId) {
        Listing l = listings.get(marketId);
        if (l == null || l.status != LISTING_ON_SALE) throw ApiException.notFound("挂单不存在或已下架");
        return l;
    }

    /** fragment/market/{id} */
    public synchronized JSONObject listing(long marketId) {
        Listing l = onSale(marketId);
        JSONObject f = fragment(l.fragmentId);
        JSONObject o = new JSONObject(true);
        o.put("market_id", l.id);
        o.put("fragment_id", l.fragmentId);
        o.put("name", f.getString("name"));
        o.put("description", f.getString("description"));
        o.put("image", "");
        o.put("rarity", f.getString("rarity"));
        o.put("price", l.price.doubleValue());
        o.put("quantity", 1);
        o.put("token_symbol", l.symbol);
        o.put("seller_uid", l.uid);
        return o;
    }

    /** fragment/market/{id}/buy: the buyer pays the price; the seller gets it less the tax, which goes to the pool. */
    public synchronized JSONObject buy(String uid, long marketId, String chatPwd) {
        Listing l = onSale(marketId);
        if (l.uid.equals(uid)) throw ApiException.badRequest("不能购买自己的挂单");
        checkChatPassword(uid, chatPwd);
        BigDecimal tax = money(l.price.multiply(tradeTaxRate));
        book(uid, l.symbol, l.price.negate(), "fragment market " + l.id);
        book(l.uid, l.symbol, l.price.subtract(tax), "fragment market " + l.id);
        BigDecimal usd = l.price.multiply(priceUsd(l.symbol));
        Stats s = stats(l.fragmentId);
        s.tradeCount++;
        s.volUsd = s.volUsd.add(usd);
        s.taxPoolUsd = s.taxPoolUsd.add(tax.multiply(priceUsd(l.symbol)));
        l.status = LISTING_SOLD;
        UserFragment uf = userFragments.stream().filter(f -> f.id == l.userFragmentId).findFirst().get();
        uf.uid = uid;
        uf.marketId = 0;
        uf.source = SOURCE_TRADE;
        JSONObject o = new JSONObject(true);
        o.put("order_id", "M" + l.id);
        o.put("status", "completed");
        o.put("total_usd", usd.doubleValue());
        o.put("payable_amount", l.price.doubleValue());
        o.put("token_symbol", l.symbol);
        return o;
    }

    /** fragment/market/{id} (DELETE): only the seller; the fragment is theirs to use again. */
    public synchronized JSONObject delist(String uid, long marketId) {
        Listing l = onSale(marketId);
        if (!l.uid.equals(uid)) throw new ApiException(403, "不能下架他人的挂单");
        l.status = LISTING_DELISTED;
        userFragments.stream().filter(f -> f.id == l.userFragmentId).findFirst().get().marketId = 0;
        return Response.ok();
    }

    /** Takes count of the user's fragments of one kind that are not on sale, oldest first. */
    private void consume(String uid, long fragmentId, int count) {
        List<UserFragment> have = held(uid, fragmentId);
        if (have.size() < count) throw ApiException.badRequest("碎片不足");
        userFragments.removeAll(have.subList(0, count));
    }

    private JSONObject composeProduct(String uid, JSONObject r) {
        int max = Integer.MAX_VALUE;
        BigDecimal pool = BigDecimal.ZERO;
        BigDecimal vol = BigDecimal.ZERO;
        JSONArray items = new JSONArray();
        for (Object i : r.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            long fid = it.getLongValue("fragment_id");
            int count = it.getIntValue("count");
            int heldCount = held(uid, fid).size();
            max = Math.min(max, heldCount / count);
            pool = pool.add(stats(fid).taxPoolUsd);
            vol = vol.add(stats(fid).volUsd);
            JSONObject f = fragment(fid);
            JSONObject o = new JSONObject(true);
            o.put("fragment_id", fid);
            o.put("fragment_name", f.getString("name"));
            o.put("fragment_image", "");
            o.put("rarity", f.getString("rarity"));
            o.put("count", count);
            o.put("held_count", heldCount);
            o.put("enough", heldCount >= count);
            items.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("recipe_id", r.getLongValue("id"));
        o.put("name", r.getString("name"));
        o.put("result", r.getJSONObject("result"));
        o.put("items", items);
        o.put("can_compose", max > 0);
        o.put("max_qty", max);
        o.put("desc", r.getString("desc"));
        o.put("tax_pool_usd", pool.doubleValue());
        o.put("total_vol_usd", vol.doubleValue());
        return o;
    }

    /** fragment/compose/list */
    public synchronized JSONArray composeList(String uid) {
        JSONArray out = new JSONArray();
        for (JSONObject r : composeRecipes.values()) out.add(composeProduct(uid, r));
        return out;
    }

    /** fragment/compose: consumes qty times the recipe's inputs and logs the product made. */
    public synchronized JSONObject compose(String uid, long recipeId, int qty) {
        JSONObject r = composeRecipes.get(recipeId);
        if (r == null) throw ApiException.notFound("配方不存在");
        if (qty < 1) throw ApiException.badRequest("碎片不足");
        JSONObject product = composeProduct(uid, r);
        if (product.getIntValue("max_qty") < qty) throw ApiException.badRequest("碎片不足");
        JSONArray materials = new JSONArray();
        for (Object i : r.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            long fid = it.getLongValue("fragment_id");
            consume(uid, fid, it.getIntValue("count") * qty);
            JSONObject f = fragment(fid);
            JSONObject m = new JSONObject(true);
            m.put("fragment_id", fid);
            m.put("fragment_name", f.getString("name"));
            m.put("rarity", f.getString("rarity"));
            m.put("fragment_image", "");
            m.put("total_consumed", it.getIntValue("count") * qty);
            m.put("count_per_batch", it.getIntValue("count"));
            materials.add(m);
        }
        JSONObject log = new JSONObject(true);
        log.put("id", nextLogId++);
        log.put("recipe_id", recipeId);
        log.put("recipe_name", r.getString("name"));
        log.put("produced", qty);
        log.put("qty", qty);
        log.put("created_at", now());
        log.put("result", r.getJSONObject("result"));
        log.put("materials", materials);
        composeLogs.computeIfAbsent(uid, k -> new ArrayList<>()).add(log);
        JSONObject o = new JSONObject(true);
        o.put("produced", qty);
        o.put("recipe_id", recipeId);
        o.put("recipe_name", r.getString("name"));
        o.put("result_image", r.getJSONObject("result").getString("image"));
        o.put("result_name", r.getJSONObject("result").getString("name"));
        return o;
    }

    /** fragment/compose/summary */
    public synchronized JSONObject composeSummary(String uid) {
        List<UserFragment> mine = userFragments.stream().filter(f -> f.uid.equals(uid) && f.marketId == 0).collect(Collectors.toList());
        BigDecimal value = BigDecimal.ZERO;
        for (UserFragment uf : mine) value = value.add(fragment(uf.fragmentId).getBigDecimal("value_usd"));
        JSONArray cats = new JSONArray();
        for (Object c : categories) {
            JSONObject cat = (JSONObject) c;
            JSONObject o = new JSONObject(true);
            o.put("category_id", cat.getIntValue("id"));
            o.put("category_name", cat.getString("name"));
            o.put("count", mine.stream().filter(f -> fragment(f.fragmentId).getLongValue("category_id") == cat.getLongValue("id")).count());
            cats.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("can_compose_count", composeList(uid).stream().filter(p -> ((JSONObject) p).getBooleanValue("can_compose")).count());
        o.put("product_type_count", composeRecipes.size());
        o.put("total_fragments", mine.size());
        o.put("total_value_usd", value.doubleValue());
        o.put("categories", cats);
        return o;
    }

    private JSONObject upgradeJson(String uid, JSONObject r) {
        JSONObject from = fragment(r.getLongValue("from_fragment_id"));
        JSONObject to = fragment(r.getLongValue("to_fragment_id"));
        int heldCount = held(uid, from.getLongValue("id")).size();
        JSONObject o = new JSONObject(true);
        o.put("id", r.getLongValue("id"));
        o.put("name", r.getString("name"));
        o.put("from_fragment_id", from.getLongValue("id"));
        o.put("from_name", from.getString("name"));
        o.put("from_image", "");
        o.put("from_rarity", from.getString("rarity"));
        o.put("from_rwa_no", from.getString("rwa_no"));
        o.put("from_count", r.getIntValue("from_count"));
        o.put("to_fragment_id", to.getLongValue("id"));
        o.put("to_name", to.getString("name"));
        o.put("to_image", "");
        o.put("to_rarity", to.getString("rarity"));
        o.put("to_rwa_no", to.getString("rwa_no"));
        o.put("to_fragment_no", to.getString("fragment_no"));
        o.put("to_count", r.getIntValue("to_count"));
        o.put("held_count", heldCount);
        o.put("max_qty", heldCount / r.getIntValue("from_count"));
        return o;
    }

    /** upgrade/recipes */
    public synchronized JSONArray upgradeRecipes(String uid) {
        JSONArray out = new JSONArray();
        for (JSONObject r : upgradeRecipes.values()) out.add(upgradeJson(uid, r));
        return out;
    }

    /** upgrade/do: consumes from_count × qty of the lower fragment and gives to_count × qty of the higher one. */
    public synchronized JSONObject upgrade(String uid, long recipeId, int qty) {
        JSONObject r = upgradeRecipes.get(recipeId);
        if (r == null) throw ApiException.notFound("配方不存在");
        if (qty < 1) throw ApiException.badRequest("数量至少为 1");
        JSONObject info = upgradeJson(uid, r);
        int consumed = r.getIntValue("from_count") * qty;
        int produced = r.getIntValue("to_count") * qty;
        consume(uid, r.getLongValue("from_fragment_id"), consumed);
        for (int k = 0; k < produced; k++) giveFragment(uid, r.getLongValue("to_fragment_id"), 0, SOURCE_UPGRADE);
        JSONObject log = new JSONObject(true);
        log.put("id", nextLogId++);
        log.put("recipe_id", recipeId);
        for (String key : new String[]{"from_fragment_id", "from_name", "from_image", "from_rarity", "to_fragment_id",
                "to_name", "to_image", "to_rarity"}) {
            log.put(key, info.get(key));
        }
        log.put("from_count", consumed);
        log.put("to_count", produced);
        log.put("qty", qty);
        log.put("created_at", now());
        upgradeLogs.computeIfAbsent(uid, k -> new ArrayList<>()).add(log);
        JSONObject o = new JSONObject(true);
        o.put("consumed", consumed);
        o.put("produced", produced);
        o.put("qty", qty);
        o.put("success_count", qty);
        o.put("failed_count", 0);
        o.put("pity_count", 0);
        o.put("pity_threshold", 0);
        o.put("to_name", info.getString("to_name"));
        o.put("to_image", "");
        o.put("to_rarity", info.getString("to_rarity"));
        return o;
    }

    private static JSONObject page(List<JSONObject> log, int pageIndex, int pageSize) {
        if (pageIndex < 1 || pageSize < 1) throw ApiException.badRequest("page_index and page_size must be positive");
        JSONArray list = new JSONArray();
        int from = (pageIndex - 1) * pageSize;
        for (int i = from; i < Math.min(from + pageSize, log.size()); i++) list.add(log.get(log.size() - 1 - i));
        JSONObject o = new JSONObject(true);
        o.put("count", log.size());
        o.put("list", list);
        return o;
    }

    /** fragment/compose/history, newest first */
    public synchronized JSONObject composeHistory(String uid, int pageIndex, int pageSize) {
        return page(composeLogs.getOrDefault(uid, List.of()), pageIndex, pageSize);
    }

    /** upgrade/logs, newest first */
    public synchronized JSONObject upgradeHistory(String uid, int pageIndex, int pageSize) {
        return page(upgradeLogs.getOrDefault(uid, List.of()), pageIndex, pageSize);
    }

    /** Setup for tests: gives the user a fragment as if drawn from a box. */
    public synchronized long grantFragment(String uid, long fragmentId) {
        if (fragment(fragmentId) == null) throw ApiException.notFound("碎片不存在");
        return giveFragment(uid, fragmentId, 0, SOURCE_BOX).id;
    }
}
