/*
 * Holds a compose outcome, mapping snake_case JSON keys to properties through fastjson
 * annotations.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Defaults on every field allow construction without arguments.
 */
data class ComposeResponse(
    @JSONField(name = "produced") var produced: Int = 0,
    @JSONField(name = "recipe_id") var recipeId: Long = 0,
    @JSONField(name = "recipe_name") var recipeName: String = "",
    @JSONField(name = "result_image") var resultImage: String = "",
    @JSONField(name = "result_name") var resultName: String = "",
)
