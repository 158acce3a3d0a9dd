/*
 * Holds one token record read from JSON by fastjson, with each property bound to its snake_case
 * key, such as contract_address.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every property has a default, so a missing key leaves 0 or an empty string.
 */
data class BlindBoxToken(
    @JSONField(name = "id") var id: Int = 0,
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "symbol") var symbol: String = "",
    @JSONField(name = "network") var network: String = "",
    @JSONField(name = "icon") var icon: String = "",
    @JSONField(name = "description") var description: String = "",
    @JSONField(name = "contract_address") var contractAddress: String = "",
)
