/*
 * Holds the pay call's integer status, which stays 0 when absent.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class BlindBoxPayResponse(
    @JSONField(name = "status") var status: Int = 0
)
