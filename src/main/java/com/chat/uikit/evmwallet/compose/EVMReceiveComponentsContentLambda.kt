/*
 * Supplies the receive screen's column content as an object holding a token, colors, an optional
 * label, a count and a click callback, and passes them with the column scope to
 * receiveComponentsContent.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMToken

internal class EVMReceiveComponentsContentLambda (
      val token: EVMToken,
      val colors: EVMColors,
      val label: String?,
      val count: Int,
      val onClick: () -> Unit,
      val context: Context
    ) : Function3<ColumnScope, Composer?, Int, Unit> { 
  override fun invoke(columnScope: ColumnScope, composer: Composer?, changed: Int): Unit =
    receiveComponentsContent(token, colors,
      label, count, onClick, context, columnScope, composer, changed)

}
