package com.chat.base.evmwallet.store

/** 平台图片数据（三种尺寸） */
data class PlatformImage(
    val thumb: String,
    val small: String,
    val large: String,
)
