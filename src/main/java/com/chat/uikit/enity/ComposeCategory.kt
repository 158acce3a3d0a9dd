/*
 * Holds one category record read by fastjson: id, name and count under snake_case keys.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class ComposeCategory(
    @JSONField(name = "category_id") var categoryId: Int = 0,
    @JSONField(name = "category_name") var categoryName: String = "",
    @JSONField(name = "count") var count: Int = 0,
)
