/*
 * Maps a fragment's JSON keys name, description, rarity and image to string properties, each with
 * an empty-string default.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class BlindBoxFragment(
    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "description")
    var description: String = "",

    @JSONField(name = "rarity")
    var rarity: String = "",

    @JSONField(name = "image")
    var image: String = ""
)
