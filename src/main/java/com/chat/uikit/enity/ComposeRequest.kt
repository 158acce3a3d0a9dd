package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 工成请求
 */
data class ComposeRequest(
    @JSONField(name = "recipe_id")
    var recipeId: Long = 0,
    @JSONField(name = "qty")
    var qty: Int = 1
)
