package com.chat.uikit.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ContentUtilTest {
    @Test
    fun extractsFirstBacktickSpanUnescapedAndReplacesEverySpan() {
        val text = "secret `ab\\/cd==` and `second`"
        assertEquals("ab/cd==", ContentUtil.extractEncryptedText(text))
        assertNull(ContentUtil.extractEncryptedText("no span here"))
        assertEquals("secret `hello` and `hello`", ContentUtil.replaceEncryptedText(text, "hello"))
        // Decrypted text is put in as it reads, not as a replacement pattern.
        assertEquals("`costs $1 \\ each`", ContentUtil.replaceEncryptedText("`abc`", "costs $1 \\ each"))
    }
}
