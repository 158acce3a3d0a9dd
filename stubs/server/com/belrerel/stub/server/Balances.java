// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

import java.math.BigDecimal;

/**
 * A user's balance of one token, as the square's escrow holds, pays and refunds through it.
 * The wallet ledger keeps it.
 */
public interface Balances {
    BigDecimal balance(String uid, String token);

    /** Adds {@code amount} (> 0) to the user's balance. */
    void credit(String uid, String token, BigDecimal amount);

    /** Takes {@code amount} (> 0) from the user's balance; refused with 400 when it is short. */
    void debit(String uid, String token, BigDecimal amount);
}
