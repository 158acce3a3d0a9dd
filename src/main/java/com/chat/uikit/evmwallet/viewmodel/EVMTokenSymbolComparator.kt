/*
 * Orders EVM tokens alphabetically by symbol, ignoring case by upper-casing both symbols before
 * comparing them.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.uikit.evmwallet.model.EVMToken
import java.util.Comparator

/** Sorts tokens by their upper-cased symbol. */
class EVMTokenSymbolComparator : Comparator<EVMToken> {
    override fun compare(a: EVMToken, b: EVMToken): Int {
        return compareValues(a.symbol.uppercase(), b.symbol.uppercase())
    }
}
