/*
 * Forwards each edit of an AppCompatEditText to the NativeEditorBridge stored in its tag. It skips
 * edits made while the bridge's syncing flag is set, so text written into the view by code is not
 * sent back as a user change.
 */
package com.chat.login.compose

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText

internal class LoginNativeEditorTextWatcher(
    private val editText: AppCompatEditText,
) : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                        override fun afterTextChanged(s: Editable?) {
                            val bridge = editText.tag as? NativeEditorBridge ?: return
                            if (bridge.syncing) return
                            // A null Editable is passed on as an empty string.
                            bridge.onValueChange(s?.toString().orEmpty())
                        }
                    }
