package com.chat.uikit.square.model

/**
 * 发布页草稿
 */
data class SquarePublishDraft(
    val description: String,
    val imagePaths: List<String>,
    val categoryId: Int?,
    val categoryName: String?,
    val price: Double?,
    val confirmDays: Int,
    val updatedAt: Long,
)
