// Stand-in for EVM JSON-RPC nodes, Alchemy's enhanced API and its price look-up (the EVM wallet's outside servers).
package com.belrerel.stub.evm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrerel.stub.server.LocalHttpServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP server on a free localhost port, answering from a {@link Ledger}:
 * <ul>
 *   <li>{@code POST /rpc/{chainId}}: JSON-RPC of the chain;</li>
 *   <li>{@code POST /alchemy/{subdomain}/v2/{key}}: the same plus {@code alchemy_*}, chain by Alchemy's subdomain;</li>
 *   <li>{@code GET /prices/v1/{key}/tokens/by-symbol?symbols=..}: USD prices;</li>
 *   <li>{@code POST /_setup/fund}: funds an address (setup call of the start and the tests).</li>
 * </ul>
 */
public class EvmNode {
    static final Map<String, Long> ALCHEMY_CHAINS = Map.of(
            "eth-mainnet", 1L, "bnb-mainnet", 56L, "polygon-mainnet", 137L, "arb-mainnet", 42161L,
            "opt-mainnet", 10L, "base-mainnet", 8453L, "avax-mainnet", 43114L, "zksync-mainnet", 324L,
            "linea-mainnet", 59144L);

    private final Ledger ledger = new Ledger();
    private HttpServer server;

    public Ledger ledger() {
        return ledger;
    }

    public synchronized EvmNode start() throws IOException {
        if (server == null) server = LocalHttpServer.start("evm-node-stub", this::serve);
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        LocalHttpServer.stop(server);
        server = null;
    }

    /** The root the app's setting points at ({@code WKApiConfig.evmNodeUrl}). */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A plain JSON-RPC endpoint of one chain, as a user would type it for a custom network. */
    public String rpcUrl(long chainId) {
        return url() + "rpc/" + chainId;
    }

    private void serve(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        Object out;
        try {
            if (path.length == 2 && path[0].equals("rpc")) {
                out = rpc(Long.parseLong(path[1]), JSON.parseObject(body), false);
            } else if (path.length == 4 && path[0].equals("alchemy") && ALCHEMY_CHAINS.containsKey(path[1])) {
                out = rpc(ALCHEMY_CHAINS.get(path[1]), JSON.parseObject(body), true);
            } else if (path.length == 5 && path[0].equals("prices")) {
                out = prices(ex.getRequestURI().getRawQuery());
            } else if (path.length == 2 && path[0].equals("_setup") && path[1].equals("fund")) {
                out = fund(JSON.parseObject(body));
            } else {
                code = 404;
                out = new JSONObject().fluentPut("error", "unknown path " + ex.getRequestURI().getPath());
            }
        } catch (Exception e) {
            // Malformed JSON, missing params and other thrown errors end here as HTTP 400 with a
            // plain error object. Real nodes answer with a JSON-RPC error such as -32700 or
            // -32602.
            code = 400;
            out = new JSONObject().fluentPut("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject fund(JSONObject req) {
        long chainId = req.getLongValue("chainId");
        BigDecimal amount = req.getBigDecimal("amount");
        String contract = req.getString("contract");
        Ledger.Transfer t = contract == null || contract.isEmpty()
                ? ledger.fund(chainId, req.getString("address"), amount)
                : ledger.fundToken(chainId, contract, req.getString("address"), amount);
        return new JSONObject().fluentPut("hash", t.hash);
    }

    private JSONObject rpc(long chainId, JSONObject req, boolean alchemy) {
        JSONObject resp = new JSONObject().fluentPut("jsonrpc", "2.0").fluentPut("id", req.get("id"));
        JSONArray params = req.getJSONArray("params");
        if (params == null) params = new JSONArray();
        try {
            return resp.fluentPut("result", call(chainId, req.getString("method"), params, alchemy));
        } catch (RpcError e) {
            return resp.fluentPut("error", new JSONObject().fluentPut("code", e.code).fluentPut("message", e.getMessage()));
        }
    }

    static final class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Object call(long chainId, String method, JSONArray p, boolean alchemy) {
        if (method.startsWith("alchemy_") && !alchemy) throw new RpcError(-32601, "the method " + method + " does not exist");
        switch (method) {
            case "eth_chainId":
                return hex(BigInteger.valueOf(chainId));
            case "eth_blockNumber":
                return hex(BigInteger.valueOf(ledger.block()));
            // For this and the other state reads, the block-tag parameter is ignored and the
            // latest state is answered; a node answers for the block asked.
            case "eth_getBalance":
                return hex(ledger.balance(chainId, p.getString(0)));
            case "eth_getTransactionCount":
                return hex(BigInteger.valueOf(ledger.nonce(chainId, p.getString(0))));
            case "eth_gasPrice":
                return hex(ledger.baseFee().add(ledger.tip()));
            case "eth_maxPriorityFeePerGas":
                return hex(ledger.tip());
            case "eth_feeHistory":
                return feeHistory(p);
            case "eth_estimateGas":
                return hex(BigInteger.valueOf(estimateGas(chainId, p.getJSONObject(0))));
            case "eth_call":
                return ethCall(chainId, p.getJSONObject(0));
            case "eth_getTransactionReceipt":
                return receipt(ledger.transfer(p.getString(0)));
            case "eth_getTransactionByHash":
                return transaction(ledger.transfer(p.getString(0)));
            case "eth_sendRawTransaction":
                return RawTransaction.send(ledger, chainId, p.getString(0));
            case "alchemy_getTokenBalances":
                return tokenBalances(chainId, p.getString(0));
            case "alchemy_getTokenMetadata":
                return tokenMetadata(chainId, p.getString(0));
            case "alchemy_getAssetTransfers":
                return assetTransfers(chainId, p.getJSONObject(0));
            default:
                throw new RpcError(-32601, "the method " + method + " does not exist");
        }
    }

    static String hex(BigInteger v) {
        return "0x" + v.toString(16);
    }

    private JSONObject feeHistory(JSONArray p) {
        // The newest-block parameter is ignored, so the range always ends at the current block.
        // Every block gets the same base fee, rewards are fixed fractions of the tip, and the
        // gasUsedRatio field that nodes include is left out.
        int blocks = Integer.decode(String.valueOf(p.get(0)));
        JSONArray percentiles = p.getJSONArray(2);
        JSONArray base = new JSONArray();
        JSONArray rewards = new JSONArray();
        for (int i = 0; i <= blocks; i++) base.add(hex(ledger.baseFee()));
        for (int i = 0; i < blocks; i++) {
            JSONArray r = new JSONArray();
            // Tips rise with the percentile: p10 half the tip, p50 the tip, p90 twice it.
            for (Object pct : percentiles) {
                int q = ((Number) pct).intValue();
                r.add(hex(q < 50 ? ledger.tip().divide(BigInteger.TWO) : q > 50 ? ledger.tip().multiply(BigInteger.TWO) : ledger.tip()));
            }
            rewards.add(r);
        }
        return new JSONObject()
                .fluentPut("oldestBlock", hex(BigInteger.valueOf(ledger.block() - blocks + 1)))
                .fluentPut("baseFeePerGas", base)
                .fluentPut("reward", rewards);
    }

    private long estimateGas(long chainId, JSONObject tx) {
        String data = tx.getString("data");
        // Nothing is executed: a plain send gets TRANSFER_GAS, and any call with data to a
        // registered token gets TOKEN_TRANSFER_GAS whatever its selector. A node simulates the
        // call instead.
        boolean call = data != null && data.length() > 2;
        if (!call) return RawTransaction.TRANSFER_GAS;
        if (ledger.token(chainId, tx.getString("to")) == null) throw new RpcError(-32000, "execution reverted");
        return RawTransaction.TOKEN_TRANSFER_GAS;
    }

    private String ethCall(long chainId, JSONObject tx) {
        Ledger.Token t = ledger.token(chainId, tx.getString("to"));
        String data = tx.getString("data");
        if (data == null) data = tx.getString("input");
        if (t == null || data == null || data.length() < 10) return "0x";
        // Only these four read-only selectors are answered; a node runs any function of the
        // contract.
        String selector = data.substring(2, 10).toLowerCase(Locale.ROOT);
        switch (selector) {
            case "70a08231": // balanceOf(address)
                String owner = "0x" + data.substring(data.length() - 40);
                return word(ledger.tokenBalance(chainId, t.contract, owner));
            case "313ce567": // decimals()
                return word(BigInteger.valueOf(t.decimals));
            case "95d89b41": // symbol()
                return abiString(t.symbol);
            case "06fdde03": // name()
                return abiString(t.name);
            default:
                throw new RpcError(3, "execution reverted");
        }
    }

    private static String word(BigInteger v) {
        return "0x" + String.format("%64s", v.toString(16)).replace(' ', '0');
    }

    private static String abiString(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        while (hex.length() % 64 != 0 || hex.length() == 0) hex.append('0');
        return word(BigInteger.valueOf(32)) + word(BigInteger.valueOf(b.length)).substring(2) + hex;
    }

    private JSONObject receipt(Ledger.Transfer t) {
        if (t == null) return null;
        // Status is always success, with no logs or cumulativeGasUsed, which real receipts carry.
        return new JSONObject()
                .fluentPut("transactionHash", t.hash)
                .fluentPut("blockNumber", hex(BigInteger.valueOf(t.block)))
                .fluentPut("from", t.from)
                .fluentPut("to", t.token == null ? t.to : t.token.contract)
                .fluentPut("gasUsed", hex(t.gasUsed))
                .fluentPut("effectiveGasPrice", hex(t.gasPrice))
                .fluentPut("status", "0x1");
    }

    private JSONObject transaction(Ledger.Transfer t) {
        if (t == null) return null;
        // The nonce, input, gas and signature fields that a node returns are left out.
        return new JSONObject()
                .fluentPut("hash", t.hash)
                .fluentPut("blockNumber", hex(BigInteger.valueOf(t.block)))
                .fluentPut("from", t.from)
                .fluentPut("to", t.token == null ? t.to : t.token.contract)
                .fluentPut("value", hex(t.token == null ? t.amount : BigInteger.ZERO))
                .fluentPut("gasPrice", hex(t.gasPrice));
    }

    private JSONObject tokenBalances(long chainId, String address) {
        JSONArray list = new JSONArray();
        for (Ledger.Token t : ledger.tokens(chainId)) {
            list.add(new JSONObject()
                    .fluentPut("contractAddress", t.contract)
                    .fluentPut("tokenBalance", word(ledger.tokenBalance(chainId, t.contract, address))));
        }
        return new JSONObject().fluentPut("address", address).fluentPut("tokenBalances", list);
    }

    private JSONObject tokenMetadata(long chainId, String contract) {
        Ledger.Token t = ledger.token(chainId, contract);
        if (t == null) return new JSONObject().fluentPut("name", null).fluentPut("symbol", null).fluentPut("decimals", null).fluentPut("logo", null);
        return new JSONObject().fluentPut("name", t.name).fluentPut("symbol", t.symbol)
                .fluentPut("decimals", t.decimals).fluentPut("logo", null);
    }

    /** Newest first; {@code pageKey} is the index of the next record, {@code maxCount} the page size. */
    private JSONObject assetTransfers(long chainId, JSONObject q) {
        // The category, fromBlock, toBlock and order parameters are ignored, and the page key is a
        // plain index. Alchemy filters by them, lists oldest first by default and uses an opaque
        // key.
        String from = q.getString("fromAddress");
        String to = q.getString("toAddress");
        int max = q.containsKey("maxCount") ? Integer.decode(q.getString("maxCount")) : 1000;
        int start = q.containsKey("pageKey") ? Integer.parseInt(q.getString("pageKey")) : 0;
        List<Ledger.Transfer> all = ledger.transfers(chainId);
        JSONArray out = new JSONArray();
        int matched = 0;
        String next = null;
        for (int i = all.size() - 1; i >= 0; i--) {
            Ledger.Transfer t = all.get(i);
            if (from != null && !t.from.equalsIgnoreCase(from)) continue;
            if (to != null && !t.to.equalsIgnoreCase(to)) continue;
            if (t.amount.signum() == 0 && q.getBooleanValue("excludeZeroValue")) continue;
            if (matched++ < start) continue;
            if (out.size() == max) {
                next = String.valueOf(start + max);
                break;
            }
            int decimals = t.token == null ? 18 : t.token.decimals;
            out.add(new JSONObject()
                    .fluentPut("hash", t.hash)
                    .fluentPut("blockNum", hex(BigInteger.valueOf(t.block)))
                    .fluentPut("from", t.from)
                    .fluentPut("to", t.to)
                    .fluentPut("value", new BigDecimal(t.amount).movePointLeft(decimals).doubleValue())
                    .fluentPut("asset", t.token == null ? nativeSymbol(chainId) : t.token.symbol)
                    .fluentPut("category", t.token == null ? "external" : "erc20")
                    .fluentPut("rawContract", new JSONObject().fluentPut("address", t.token == null ? null : t.token.contract))
                    .fluentPut("metadata", new JSONObject().fluentPut("blockTimestamp",
                            java.time.Instant.ofEpochSecond(t.time).toString())));
        }
        JSONObject result = new JSONObject().fluentPut("transfers", out);
        if (next != null) result.put("pageKey", next);
        return result;
    }

    private static String nativeSymbol(long chainId) {
        if (chainId == 56 || chainId == 204) return "BNB";
        if (chainId == 137) return "MATIC";
        if (chainId == 43114) return "AVAX";
        return "ETH";
    }

    private JSONObject prices(String rawQuery) {
        JSONArray data = new JSONArray();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.startsWith("symbols=")) continue;
                String symbol = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                Double usd = ledger.price(symbol);
                JSONObject item = new JSONObject().fluentPut("symbol", symbol);
                if (usd == null) {
                    item.put("prices", new JSONArray());
                    item.put("error", "Token not found");
                } else {
                    item.put("prices", new JSONArray().fluentAdd(new JSONObject()
                            .fluentPut("currency", "usd").fluentPut("value", String.format(Locale.ROOT, "%.2f", usd))));
                }
                data.add(item);
            }
        }
        return new JSONObject().fluentPut("data", data);
    }
}
