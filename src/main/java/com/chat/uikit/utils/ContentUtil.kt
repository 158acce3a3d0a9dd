/*
 * Finds the first backtick-quoted span and returns its inner text with \/ turned into /, or swaps
 * every such span for given plain text.
 */
package com.chat.uikit.utils

object ContentUtil {
    @JvmStatic
    fun extractEncryptedText(text: String): String? {
        // 1️⃣ 提取反引号中的内容
        val regex = Regex("`([^`]+)`")
        val match = regex.find(text)
        // Null when no backticks enclose at least one character.
        val encryptedText = match?.groupValues?.get(1)
        // 2️⃣ 处理转义
        return encryptedText?.replace("\\/", "/") // 将 \/ 转回 /
    }

    fun replaceEncryptedText(original: String, plainText: String): String {
        val regex = Regex("`[^`]+`")
        // The lambda result is inserted literally, so $ in plainText is not read as a group
        // reference.
        return regex.replace(original) { "`$plainText`" }
    }
}
