/*
 * Carries a name and image pair read from JSON by fastjson.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class ComposeResult(
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "image") var image: String = "",
)
