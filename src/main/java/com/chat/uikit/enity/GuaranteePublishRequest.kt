package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 商品发布
 */
data class GuaranteePublishRequest(
    /** 商品标题 */
    @JSONField(name = "title")
    val title: String,
    /** 商品描述（可选） */
    @JSONField(name = "description")
    val description: String? = null,
    /** 封面图 URL 列表（可选） */
    @JSONField(name = "cover_urls")
    val coverUrls: List<String>? = null,
    /** 商品分类（可选） */
    @JSONField(name = "category")
    val category: String? = null,
    /** 价格 */
    @JSONField(name = "price")
    val price: Double,
    /** 确认天数 */
    @JSONField(name = "confirm_days")
    val confirmDays: Int = 3
)
