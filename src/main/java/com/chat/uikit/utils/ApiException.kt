/*
 * IOException carrying an error message and a numeric status, thrown for non-200 HTTP responses.
 */
package com.chat.uikit.utils

import java.io.IOException

class ApiException(
    message: String,
    val status: Int
) : IOException(message)
