/*
 * Carries one reason string, which fastjson maps to the key reason.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteeOrderReasonRequest(
    @JSONField(name = "reason") var reason: String = "",
)
