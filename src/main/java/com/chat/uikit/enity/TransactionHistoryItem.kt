/*
 * Holds one balance-change record mapped by fastjson from snake_case JSON keys, and derives a
 * slash-separated date from its creation timestamp string.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class TransactionHistoryItem(
    @JSONField(name = "id") var id: Int = 0,
    @JSONField(name = "uid") var uid: String = "",
    @JSONField(name = "token_symbol") var tokenSymbol: String = "",
    @JSONField(name = "biz_type") var bizType: Int = 0,
    @JSONField(name = "biz_type_name") var bizTypeName: String = "",
    @JSONField(name = "biz_id") var bizId: String = "",
    @JSONField(name = "amount") var amount: Double = 0.0,
    @JSONField(name = "balance_before") var balanceBefore: Double = 0.0,
    @JSONField(name = "balance_after") var balanceAfter: Double = 0.0,
    @JSONField(name = "remark") var remark: String = "",
    @JSONField(name = "created_at") var createdAt: String = ""
) {
    /** 取日期部分，如 "2026-02-11 14:01:46" → "2026/02/11" */
    fun dateKey(): String {
        // If createdAt has no space, the whole string is kept and only its dashes become slashes;
        // an empty createdAt gives an empty key.
        return createdAt.substringBefore(" ").replace("-", "/")
    }
}
