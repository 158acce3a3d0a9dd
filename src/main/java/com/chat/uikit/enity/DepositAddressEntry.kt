/*
 * Pairs a network name with an address, decoded from JSON by fastjson.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class DepositAddressEntry(
    @JSONField(name = "network") var network: String = "",
    @JSONField(name = "address") var address: String = "",
)
