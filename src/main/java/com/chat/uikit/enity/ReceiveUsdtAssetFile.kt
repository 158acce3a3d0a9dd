/*
 * Wraps the networks array of a JSON document.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Defaults to an empty list when the key is absent.
 */
data class ReceiveUsdtAssetFile(
    @JSONField(name = "networks")
    val networks: List<ReceiveUsdtAssetNetwork> = emptyList(),
)
