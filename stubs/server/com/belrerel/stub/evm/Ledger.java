// Part of the stand-in for EVM JSON-RPC nodes and Alchemy (the EVM wallet's outside servers).
package com.belrerel.stub.evm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Balances per chain: native coin and ERC-20 tokens, account nonces, and the transfers applied
 * (with a block and a time each), from which receipts and transfer history are answered.
 * Every change goes through {@link #apply}, so a decoded signed transaction applies the same way.
 */
public final class Ledger {
    public static final String FAUCET = "0x0000000000000000000000000000000000000000";
    static final BigInteger GWEI = BigInteger.valueOf(1_000_000_000L);

    public static final class Token {
        public final String contract;
        public final String symbol;
        public final String name;
        public final int decimals;

        Token(String contract, String symbol, String name, int decimals) {
            this.contract = contract;
            this.symbol = symbol;
            this.name = name;
            this.decimals = decimals;
        }
    }

    /** One applied transfer; {@code token} is null for the native coin. */
    public static final class Transfer {
        public final String hash;
        public final long chainId;
        public final String from;
        public final String to;
        public final Token token;
        public final BigInteger amount;
        public final long block;
        public final long time;
        public final BigInteger gasUsed;
        public final BigInteger gasPrice;

        Transfer(String hash, long chainId, String from, String to, Token token, BigInteger amount,
                 long block, long time, BigInteger gasUsed, BigInteger gasPrice) {
            this.hash = hash;
            this.chainId = chainId;
            this.from = from;
            this.to = to;
            this.token = token;
            this.amount = amount;
            this.block = block;
            this.time = time;
            this.gasUsed = gasUsed;
            this.gasPrice = gasPrice;
        }
    }

    private final Map<String, BigInteger> balances = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Double> prices = new HashMap<>();
    private final List<Transfer> transfers = new ArrayList<>();
    /**
     * One block counter serves every chain and advances by one per applied transfer; real chains
     * produce blocks per chain and over time.
     */
    private long block = 1000;
    private BigInteger baseFee = GWEI.multiply(BigInteger.valueOf(20));
    private BigInteger tip = GWEI.multiply(BigInteger.valueOf(2));

    static String lower(String address) {
        return address == null ? "" : address.toLowerCase(Locale.ROOT);
    }

    private static String key(long chainId, String contract, String owner) {
        return chainId + "/" + lower(contract) + "/" + lower(owner);
    }

    // ── setup calls (the start and the tests) ──

    /** Sends {@code amount} of the native coin from the faucet to {@code address}. */
    public synchronized Transfer fund(long chainId, String address, BigDecimal amount) {
        BigInteger wei = amount.movePointRight(18).toBigIntegerExact();
        // The faucet is credited first so that apply's balance check passes. Funding costs no fee
        // but still bumps the faucet's nonce.
        credit(chainId, "", FAUCET, wei);
        return apply(chainId, FAUCET, address, null, wei, BigInteger.ZERO, BigInteger.ZERO);
    }

    public synchronized Token addToken(long chainId, String contract, String symbol, String name, int decimals) {
        Token t = new Token(lower(contract), symbol, name, decimals);
        tokens.put(chainId + "/" + lower(contract), t);
        return t;
    }

    /** Sends {@code amount} of a token (in whole units) from the faucet to {@code address}. */
    public synchronized Transfer fundToken(long chainId, String contract, String address, BigDecimal amount) {
        Token t = token(chainId, contract);
        if (t == null) throw new IllegalArgumentException("no token " + contract + " on chain " + chainId);
        BigInteger units = amount.movePointRight(t.decimals).toBigIntegerExact();
        credit(chainId, t.contract, FAUCET, units);
        return apply(chainId, FAUCET, address, t, units, BigInteger.ZERO, BigInteger.ZERO);
    }

    public synchronized void setPrice(String symbol, double usd) {
        prices.put(symbol.toUpperCase(Locale.ROOT), usd);
    }

    public synchronized void setFees(BigInteger baseFeeWei, BigInteger tipWei) {
        baseFee = baseFeeWei;
        tip = tipWei;
    }

    // ── state changes ──

    private void credit(long chainId, String contract, String owner, BigInteger units) {
        balances.merge(key(chainId, contract, owner), units, BigInteger::add);
    }

    /**
     * Moves {@code amount} (and, from a sender other than the faucet, the fee gasUsed × gasPrice in
     * the native coin) and bumps the sender's nonce; refuses when the sender cannot pay.
     */
    public synchronized Transfer apply(long chainId, String from, String to, Token token, BigInteger amount,
                                       BigInteger gasUsed, BigInteger gasPrice) {
        BigInteger fee = gasUsed.multiply(gasPrice);
        String contract = token == null ? "" : token.contract;
        BigInteger nativeNeed = token == null ? amount.add(fee) : fee;
        if (balance(chainId, from).compareTo(nativeNeed) < 0) throw new IllegalStateException("insufficient funds for gas * price + value");
        // A token transfer beyond the balance is refused here, leaving no record and charging no
        // fee; on a real chain it is mined as reverted and its gas is charged.
        if (token != null && tokenBalance(chainId, contract, from).compareTo(amount) < 0) {
            throw new IllegalStateException("transfer amount exceeds balance");
        }
        credit(chainId, contract, from, amount.negate());
        credit(chainId, contract, to, amount);
        if (fee.signum() > 0) credit(chainId, "", from, fee.negate());
        nonces.merge(chainId + "/" + lower(from), 1L, Long::sum);
        block++;
        // The hash is built from this text, not Keccak-256 of the signed transaction as on a real
        // chain.
        String hash = String.format("0x%064x", new BigInteger(1, (chainId + ":" + block + ":" + from + ":" + to + ":" + amount)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)).mod(BigInteger.ONE.shiftLeft(256)));
        Transfer t = new Transfer(hash, chainId, lower(from), lower(to), token, amount, block,
                System.currentTimeMillis() / 1000, gasUsed, gasPrice);
        transfers.add(t);
        return t;
    }

    // ── reads ──

    public synchronized BigInteger balance(long chainId, String address) {
        return balances.getOrDefault(key(chainId, "", address), BigInteger.ZERO);
    }

    public synchronized BigInteger tokenBalance(long chainId, String contract, String address) {
        return balances.getOrDefault(key(chainId, contract, address), BigInteger.ZERO);
    }

    public synchronized long nonce(long chainId, String address) {
        return nonces.getOrDefault(chainId + "/" + lower(address), 0L);
    }

    public synchronized Token token(long chainId, String contract) {
        return tokens.get(chainId + "/" + lower(contract));
    }

    public synchronized List<Token> tokens(long chainId) {
        List<Token> out = new ArrayList<>();
        tokens.forEach((k, t) -> {
            if (k.startsWith(chainId + "/")) out.add(t);
        });
        return out;
    }

    public synchronized Double price(String symbol) {
        return prices.get(symbol.toUpperCase(Locale.ROOT));
    }

    public synchronized Transfer transfer(String hash) {
        for (Transfer t : transfers) if (t.hash.equalsIgnoreCase(hash)) return t;
        return null;
    }

    public synchronized List<Transfer> transfers(long chainId) {
        List<Transfer> out = new ArrayList<>();
        for (Transfer t : transfers) if (t.chainId == chainId) out.add(t);
        return out;
    }

    public synchronized long block() {
        return block;
    }

    public synchronized BigInteger baseFee() {
        return baseFee;
    }

    public synchronized BigInteger tip() {
        return tip;
    }
}
