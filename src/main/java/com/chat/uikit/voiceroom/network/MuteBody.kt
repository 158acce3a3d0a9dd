/*
 * Holds a single flag that fastjson serializes under the key muted.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class MuteBody(
    @JSONField(name = "muted") val muted: Boolean
)
