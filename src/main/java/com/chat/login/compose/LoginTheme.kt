/*
 * Gives composable code the palette provided by the nearest LoginTheme.
 */
package com.chat.login.compose

import androidx.compose.runtime.Composable

object LoginTheme {
    val colors: LoginColors
        @Composable
        get() = LocalLoginColors.current
}
