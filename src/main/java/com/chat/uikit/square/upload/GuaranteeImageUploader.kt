package com.chat.uikit.square.upload

/**
 * 担保图片上传。
 * [StubGuaranteeImageUploader] 为占位实现。
 */
interface GuaranteeImageUploader {
    /**
     * @param localPath 本地路径（可能是 file 路径或 content Uri 字符串，由实现方解析）
     * @return 上传后的图片 URL
     */
    suspend fun upload(localPath: String): Result<String>
}
