/*
 * Loads the seed token into the detail view model once for each distinct seed, and a null seed
 * loads nothing.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.viewmodel.EVMTokenDetailViewModel

@Composable
internal fun loadSeedToken(
    seedToken: EVMToken?,
    vm: EVMTokenDetailViewModel
) {
    LaunchedEffect(seedToken) { seedToken?.let { vm.load(it) } }
}
