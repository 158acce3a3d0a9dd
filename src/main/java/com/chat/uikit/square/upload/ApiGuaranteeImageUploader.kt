/*
 * Uploads a local image through the repository: it resolves the path or Uri to an existing file,
 * checks the size, uploads, and returns the URL. Any exception becomes a failed Result.
 */
package com.chat.uikit.square.upload

import com.chat.uikit.enity.GuaranteeUploadImageResponse
import com.chat.uikit.square.repository.GuaranteeRepository
import java.io.File
import java.io.IOException

/**
 * 通过 [GuaranteeRepository.uploadImage] 上传。
 */
class ApiGuaranteeImageUploader(
    private val repo: GuaranteeRepository = GuaranteeRepository(),
) : GuaranteeImageUploader {

    override suspend fun upload(localPath: String): Result<String> = runCatching {
        val file: File = GuaranteeImagePathResolver.resolve(localPath)
            ?: throw IOException("无法读取图片文件")
        GuaranteeImagePathResolver.ensureWithinSizeLimit(file)
        val resp: GuaranteeUploadImageResponse = repo.uploadImage(file)
        // A blank URL counts as a failure, not a success.
        resp.url.takeIf { it.isNotBlank() } ?: throw IOException("上传失败：未返回图片地址")
    }
}
