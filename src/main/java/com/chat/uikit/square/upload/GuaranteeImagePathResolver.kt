package com.chat.uikit.square.upload

import android.net.Uri
import com.chat.base.WKBaseApplication
import com.chat.base.utils.WKFileUtils
import java.io.File

/**
 * 将 [GuaranteeImageUploader.upload] 的入参解析为本地 [File]。
 *
 * 入参可为：
 * - 绝对路径：[File]
 * - `content://...` / `file://...`：[Uri.parse] 后由 [WKFileUtils] 走通用解析
 *
 * Uri 路径通过 [WKFileUtils.getChooseFileResultPath] 解析。
 */
internal object GuaranteeImagePathResolver {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    private const val MAX_FILE_BYTES = 20L * 1024 * 1024

    fun resolve(localPathOrUri: String): File? {
        val trimmed = localPathOrUri.trim()
        if (trimmed.isEmpty()) return null

        val f = when {
            trimmed.startsWith("content://") || trimmed.startsWith("file://") -> {
                val uri = Uri.parse(trimmed)
                val path = WKFileUtils.getInstance()
                    .getChooseFileResultPath(WKBaseApplication.getInstance().context, uri)
                path?.takeIf { it.isNotBlank() }?.let { File(it) }
            }
            else -> File(trimmed)
        }
        // Null when nothing exists there or the path names a directory.
        return f?.takeIf { it.exists() && it.isFile }
    }

    fun ensureWithinSizeLimit(file: File) {
        // Throws IllegalArgumentException, so 20,971,521 bytes fails while exactly 20,971,520
        // passes.
        require(file.length() <= MAX_FILE_BYTES) { "图片不能超过 20MB" }
    }
}
