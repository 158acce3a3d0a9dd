/*
 * Holds one record that pairs a source fragment and a target fragment, each with id, name, image,
 * rarity and count, plus a recipe id, qty and creation time, all mapped by fastjson from
 * snake_case keys.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every property has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep zero or empty values.
 */
data class UpgradeLogItem(
    @JSONField(name = "id") var id: Long = 0,
    @JSONField(name = "recipe_id") var recipeId: Long = 0,
    @JSONField(name = "from_fragment_id") var fromFragmentId: Long = 0,
    @JSONField(name = "from_name") var fromName: String = "",
    @JSONField(name = "from_image") var fromImage: String = "",
    @JSONField(name = "from_rarity") var fromRarity: String = "",
    @JSONField(name = "from_count") var fromCount: Int = 0,
    @JSONField(name = "to_fragment_id") var toFragmentId: Long = 0,
    @JSONField(name = "to_name") var toName: String = "",
    @JSONField(name = "to_image") var toImage: String = "",
    @JSONField(name = "to_rarity") var toRarity: String = "",
    @JSONField(name = "to_count") var toCount: Int = 0,
    @JSONField(name = "qty") var qty: Int = 0,
    @JSONField(name = "created_at") var createdAt: String = ""
)
