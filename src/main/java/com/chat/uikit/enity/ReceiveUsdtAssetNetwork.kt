/*
 * Describes one entry of the JSON networks array, with its name, label, address and icon URL
 * mapped through @JSONField.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * The properties are read-only, and absent keys default to empty strings.
 */
data class ReceiveUsdtAssetNetwork(
    @JSONField(name = "network")
    val network: String = "",
    @JSONField(name = "full_label")
    val fullLabel: String = "",
    @JSONField(name = "address")
    val address: String = "",
    @JSONField(name = "icon_url")
    val iconUrl: String = "",
)
