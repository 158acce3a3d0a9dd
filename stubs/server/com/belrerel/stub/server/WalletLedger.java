// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The custodial wallet: per-user balances, deposit addresses, the asset log, withdrawals and invite points.
 * Tokens, prices, fees, address formats and a new user's starting balances come from wallet.json beside this file.
 */
public class WalletLedger implements Balances {
    public static final int BIZ_DEPOSIT = 1;
    public static final int BIZ_WITHDRAW = 2;
    public static final int BIZ_PAYMENT = 3;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    static final class Network {
        final String name;
        final String label;
        final BigDecimal fee;
        final String format;

        Network(String name, String label, BigDecimal fee, String format) {
            this.name = name;
            this.label = label;
            this.fee = fee;
            this.format = format;
        }
    }

    static final class Token {
        final String symbol;
        final String fullName;
        final double priceUsd;
        final double change24h;
        final Map<String, Network> networks = new LinkedHashMap<>();

        Token(String symbol, String fullName, double priceUsd, double change24h) {
            this.symbol = symbol;
            this.fullName = fullName;
            this.priceUsd = priceUsd;
            this.change24h = change24h;
        }
    }

    static final class Account {
        final Map<String, BigDecimal> balances = new HashMap<>();
        final List<JSONObject> log = new ArrayList<>();
        String referrerUid;
        int invitePoints;
        int activityPoints;
    }

    private final State state;
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Pattern> formats = new HashMap<>();
    private final Map<String, BigDecimal> startingBalances = new LinkedHashMap<>();
    private final int inviteReward;
    private final int inviteTarget;
    private final int activityTarget;
    private final Map<String, Account> accounts = new HashMap<>();
    /** Deposit address → owner uid. */
    private final Map<String, String> addressOwners = new HashMap<>();
    private int nextLogId = 1;
    private int nextWithdrawId = 1;
    /** The time stamped on log rows; tests may move it. */
    public Clock clock = Clock.systemDefaultZone();

    public WalletLedger(State state) {
        this.state = state;
        JSONObject data = JSON.parseObject(readData());
        for (Object o : data.getJSONArray("tokens")) {
            JSONObject t = (JSONObject) o;
            Token token = new Token(t.getString("symbol"), t.getString("full_name"),
                    t.getDoubleValue("price_usd"), t.getDoubleValue("change_24h"));
            for (Object n : t.getJSONArray("networks")) {
                JSONObject net = (JSONObject) n;
                token.networks.put(net.getString("network"), new Network(net.getString("network"),
                        net.getString("label"), net.getBigDecimal("fee"), net.getString("address_format")));
            }
            tokens.put(token.symbol, token);
        }
        data.getJSONObject("address_formats").forEach((k, v) -> formats.put(k, Pattern.compile((String) v)));
        data.getJSONObject("starting_balances").forEach((k, v) -> startingBalances.put(k, new BigDecimal(v.toString())));
        JSONObject points = data.getJSONObject("points");
        inviteReward = points.getIntValue("invite_reward");
        inviteTarget = points.getIntValue("invite_target_points");
        activityTarget = points.getIntValue("activity_target_points");
    }

    private static String readData() {
        Path p = Path.of(System.getProperty("user.dir"), "stubs/server/com/belrerel/stub/server/wallet.json");
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user's account; a new one gets the starting balances, each as a deposit to their first address. */
    private Account account(String uid) {
        Account a = accounts.get(uid);
        if (a != null) return a;
        a = new Account();
        accounts.put(uid, a);
        for (Map.Entry<String, BigDecimal> e : startingBalances.entrySet()) {
            Token t = tokens.get(e.getKey());
            String address = depositAddress(uid, t.networks.values().iterator().next());
            credit(uid, a, t.symbol, e.getValue(), BIZ_DEPOSIT, "Deposit", "deposit to " + address);
        }
        return a;
    }

    /** A user's address on a network: one per address format, so ERC20 and BEP20 share it as on chain. */
    private String depositAddress(String uid, Network net) {
        byte[] h = sha256(uid + ":" + net.format);
        String address;
        // Unlike a real Tron address, which is the Base58Check encoding of a 0x41-prefixed 20-byte
        // key hash with a 4-byte checksum and so starts with T, this one is T followed by 33
        // Base58 digits of the SHA-256 hash, lowest digit first and with no checksum, so a wallet
        // that verifies Tron checksums would reject it.
        if ("tron".equals(net.format)) {
            StringBuilder sb = new StringBuilder();
            BigInteger n = new BigInteger(1, h);
            BigInteger base = BigInteger.valueOf(58);
            while (sb.length() < 33) {
                BigInteger[] qr = n.divideAndRemainder(base);
                sb.append(BASE58.charAt(qr[1].intValue()));
                n = qr[0];
            }
            address = "T" + sb;
        } else {
            // A real 0x address is taken from the hash of a public key, so someone holds its
            // private key; this one is the first 20 bytes of SHA-256 of uid and format, so no key
            // exists for it.
            StringBuilder sb = new StringBuilder("0x");
            for (int i = 0; i < 20; i++) sb.append(String.format("%02x", h[i]));
            address = sb.toString();
        }
        addressOwners.put(address, uid);
        return address;
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void credit(String uid, Account a, String symbol, BigDecimal amount, int bizType, String bizName, String remark) {
        BigDecimal before = a.balances.getOrDefault(symbol, BigDecimal.ZERO);
        BigDecimal after = before.add(amount);
        a.balances.put(symbol, after);
        JSONObject row = new JSONObject(true);
        row.put("id", nextLogId++);
        row.put("uid", uid);
        row.put("token_symbol", symbol);
        row.put("biz_type", bizType);
        row.put("biz_type_name", bizName);
        row.put("biz_id", bizType == BIZ_WITHDRAW ? String.valueOf(nextWithdrawId) : "");
        row.put("amount", amount.doubleValue());
        row.put("balance_before", before.doubleValue());
        row.put("balance_after", after.doubleValue());
        row.put("remark", remark);
        row.put("created_at", LocalDateTime.now(clock).format(TIME));
        a.log.add(row);
    }

    private Token token(String symbol) {
        Token t = symbol == null ? null : tokens.get(symbol.toUpperCase());
        if (t == null) throw ApiException.badRequest("unknown token: " + symbol);
        return t;
    }

    @Override
    public synchronized BigDecimal balance(String uid, String symbol) {
        return account(uid).balances.getOrDefault(token(symbol).symbol, BigDecimal.ZERO);
    }

    /** A token's price in USD. */
    public synchronized BigDecimal priceUsd(String symbol) {
        return BigDecimal.valueOf(token(symbol).priceUsd);
    }

    /**
     * A payment inside the app (blind boxes, fragment trades): adds amount (negative: takes it) and logs it;
     * refused when the balance would go below zero.
     */
    public synchronized void pay(String uid, String symbol, BigDecimal amount, String remark) {
        Token t = token(symbol);
        Account a = account(uid);
        if (a.balances.getOrDefault(t.symbol, BigDecimal.ZERO).add(amount).signum() < 0) {
            throw ApiException.badRequest("余额不足");
        }
        credit(uid, a, t.symbol, amount, BIZ_PAYMENT, amount.signum() < 0 ? "Payment" : "Income", remark);
    }

    @Override
    public void credit(String uid, String symbol, BigDecimal amount) {
        pay(uid, symbol, amount, "square");
    }

    @Override
    public void debit(String uid, String symbol, BigDecimal amount) {
        pay(uid, symbol, amount.negate(), "square");
    }

    /** A deposit arriving from the chain at one of the users' addresses. */
    public synchronized void deposit(String address, String symbol, BigDecimal amount) {
        String uid = addressOwners.get(address);
        if (uid == null) throw ApiException.notFound("no user owns " + address);
        Token t = token(symbol);
        credit(uid, account(uid), t.symbol, amount, BIZ_DEPOSIT, "Deposit", "deposit to " + address);
    }

    /** The user's deposit address on a network of a token. */
    public synchronized String addressOf(String uid, String symbol, String network) {
        Network net = token(symbol).networks.get(network);
        if (net == null) throw ApiException.badRequest("unsupported network: " + network);
        account(uid);
        return depositAddress(uid, net);
    }

    /** walletc/tokens */
    public synchronized JSONArray tokens() {
        JSONArray out = new JSONArray();
        for (Token t : tokens.values()) {
            JSONObject o = new JSONObject(true);
            o.put("symbol", t.symbol);
            o.put("full_name", t.fullName);
            o.put("price_usd", t.priceUsd);
            o.put("change_24h", t.change24h);
            JSONArray nets = new JSONArray();
            for (Network n : t.networks.values()) {
                JSONObject no = new JSONObject(true);
                no.put("network", n.name);
                no.put("label", n.label);
                no.put("fee_level", "Fee " + n.fee.stripTrailingZeros().toPlainString() + " " + t.symbol);
                nets.add(no);
            }
            o.put("networks", nets);
            out.add(o);
        }
        return out;
    }

    /** walletc/overview: every token with the user's balance, its value at the token's price, and their addresses. */
    public synchronized JSONObject overview(String uid) {
        Account a = account(uid);
        JSONArray assets = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Token t : tokens.values()) {
            BigDecimal balance = a.balances.getOrDefault(t.symbol, BigDecimal.ZERO);
            BigDecimal value = balance.multiply(BigDecimal.valueOf(t.priceUsd));
            total = total.add(value);
            JSONArray addresses = new JSONArray();
            for (Network n : t.networks.values()) {
                JSONObject ad = new JSONObject(true);
                ad.put("network", n.name);
                ad.put("address", depositAddress(uid, n));
                addresses.add(ad);
            }
            JSONObject o = new JSONObject(true);
            o.put("token_symbol", t.symbol);
            o.put("token_network", t.networks.keySet().iterator().next());
            o.put("deposit_addresses", addresses);
            o.put("balance", balance.doubleValue());
            o.put("frozen_amount", 0);
            o.put("price_usd", t.priceUsd);
            o.put("value_usd", value.doubleValue());
            o.put("change_24h", t.change24h);
            assets.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("total_value_usd", total.doubleValue());
        out.put("assets", assets);
        return out;
    }

    /**
     * walletc/withdraw: the address must fit the network's format and the balance must cover amount + fee, which
     * are debited together and logged. An address of another user here is credited to them as a deposit.
     */
    public synchronized JSONObject withdraw(String uid, String symbol, String network, String toAddress, BigDecimal amount) {
        Token t = token(symbol);
        Network net = network == null ? null : t.networks.get(network.toUpperCase());
        if (net == null) throw ApiException.badRequest("unsupported network for " + t.symbol + ": " + network);
        if (amount == null || amount.signum() <= 0) throw ApiException.badRequest("amount must be positive");
        String to = toAddress == null ? "" : toAddress.trim();
        if (!formats.get(net.format).matcher(to).matches()) {
            throw ApiException.badRequest("not a valid " + net.name + " address");
        }
        Account a = account(uid);
        BigDecimal total = amount.add(net.fee);
        BigDecimal balance = a.balances.getOrDefault(t.symbol, BigDecimal.ZERO);
        if (balance.compareTo(total) < 0) {
            throw ApiException.badRequest("insufficient balance: " + amount.toPlainString() + " + fee "
                    + net.fee.toPlainString() + " exceeds " + balance.toPlainString() + " " + t.symbol);
        }
        credit(uid, a, t.symbol, total.negate(), BIZ_WITHDRAW, "Withdraw",
                "to " + to + " via " + net.name + ", fee " + net.fee.toPlainString());
        int id = nextWithdrawId++;
        // Unlike a real withdrawal, no chain transaction is made: an address owned by a user of
        // this ledger is credited at once, and any other address receives nothing, though the
        // sender is still debited amount plus fee.
        String owner = addressOwners.get(to);
        if (owner != null) {
            credit(owner, account(owner), t.symbol, amount, BIZ_DEPOSIT, "Deposit", "deposit to " + to);
        }
        JSONObject out = new JSONObject(true);
        out.put("withdraw_id", id);
        out.put("status", 1);
        out.put("msg", "Withdrawal of " + amount.toPlainString() + " " + t.symbol + " submitted");
        out.put("fee", net.fee.doubleValue());
        out.put("actual_amount", amount.doubleValue());
        return out;
    }

    /** asset/logs: newest first, page_index from 1. */
    public synchronized JSONObject logs(String uid, int pageIndex, int pageSize) {
        if (pageIndex < 1 || pageSize < 1) throw ApiException.badRequest("page_index and page_size must be positive");
        List<JSONObject> log = account(uid).log;
        JSONArray list = new JSONArray();
        int from = (pageIndex - 1) * pageSize;
        for (int i = from; i < Math.min(from + pageSize, log.size()); i++) list.add(log.get(log.size() - 1 - i));
        JSONObject out = new JSONObject(true);
        out.put("count", log.size());
        out.put("list", list);
        return out;
    }

    /** user/points */
    public synchronized JSONObject points(String uid) {
        Account a = account(uid);
        JSONObject o = new JSONObject(true);
        o.put("total_points", a.invitePoints + a.activityPoints);
        o.put("invite_points", a.invitePoints);
        o.put("activity_points", a.activityPoints);
        o.put("invite_percent", Math.min(100f, a.invitePoints * 100f / inviteTarget));
        o.put("activity_percent", Math.min(100f, a.activityPoints * 100f / activityTarget));
        return o;
    }

    /** user/referrer: once per user; the user and the referrer each earn the invite reward. */
    public synchronized JSONObject setReferrer(String uid, String referrerPubKey) {
        if (!State.isPubKey(referrerPubKey)) throw ApiException.badRequest("referrer_public_key must be 64 hex characters");
        State.User referrer = state.user(State.uidFor(referrerPubKey));
        if (referrer == null) throw ApiException.notFound("no user has this public key");
        if (referrer.uid.equals(uid)) throw ApiException.badRequest("you cannot refer yourself");
        Account a = account(uid);
        if (a.referrerUid != null) throw ApiException.badRequest("referrer already set");
        a.referrerUid = referrer.uid;
        a.invitePoints += inviteReward;
        account(referrer.uid).invitePoints += inviteReward;
        return points(uid);
    }
}
