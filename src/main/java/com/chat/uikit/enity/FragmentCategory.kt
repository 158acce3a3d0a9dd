package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 碎片分类实体类
 */
data class FragmentCategory(
    @JSONField(name = "id")
    var id: Long = 0,

    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "description")
    var description: String = "",

    @JSONField(name = "icon")
    var icon: String = "",

    @JSONField(name = "sort")
    var sort: Int = 0
)
