/*
 * Holds the image URL and storage path returned by an image upload, both empty by default.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteeUploadImageResponse(
    /** 图片 URL */
    @JSONField(name = "url")
    val url: String = "",
    /** 存储路径 */
    @JSONField(name = "path")
    val path: String = ""
)
