/*
 * Holds one log record read by fastjson, nesting a ComposeLogResult under result and
 * ComposeLogMaterial entries under materials.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * If result or materials is absent, the defaults give a fresh ComposeLogResult and an empty list,
 * and createdAt stays raw text.
 */
data class ComposeLogItem(
    @JSONField(name = "id") var id: Long = 0L,
    @JSONField(name = "recipe_id") var recipeId: Long = 0L,
    @JSONField(name = "recipe_name") var recipeName: String = "",
    @JSONField(name = "produced") var produced: Int = 0,
    @JSONField(name = "qty") var qty: Int = 0,
    @JSONField(name = "created_at") var createdAt: String = "",
    @JSONField(name = "result") var result: ComposeLogResult = ComposeLogResult(),
    @JSONField(name = "materials") var materials: List<ComposeLogMaterial> = emptyList(),
)
