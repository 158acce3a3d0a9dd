/*
 * Reports success, so callers can only detect the stub by its empty URL.
 */
package com.chat.uikit.square.upload

/**
 * 占位实现：不访问网络，也不做真实上传，始终返回空 URL。
 */
class StubGuaranteeImageUploader : GuaranteeImageUploader {
    override suspend fun upload(localPath: String): Result<String> =
        Result.success("")
}
