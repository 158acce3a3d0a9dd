package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 担保分类
 */
data class GuaranteeCategory(
    @JSONField(name = "id") var id: Int = 0,
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "icon") var icon: String = "",
    @JSONField(name = "sort") var sort: Int = 0,
    @JSONField(name = "status") var status: Int = 1,
)
