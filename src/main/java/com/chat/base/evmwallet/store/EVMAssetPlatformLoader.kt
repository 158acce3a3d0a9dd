package com.chat.base.evmwallet.store

import android.content.Context
import org.json.JSONArray

/** 资产平台（链）信息：链 ID、原生币 ID 与图标 */
data class EVMAssetPlatform(
    val id: String,
    val chainId: Long,
    val name: String,
    val nativeCoinId: String,
    val image: PlatformImage,
)

/**
 * 资产平台表，随应用打包在 assets/evm_asset_platforms.json，供自定义网络与原生币取图标。
 */
object EVMAssetPlatformLoader {

    private const val ASSET_FILE = "evm_asset_platforms.json"

    @Volatile private var platforms: List<EVMAssetPlatform> = emptyList()

    fun init(context: Context) {
        if (platforms.isNotEmpty()) return
        platforms = try {
            val array = context.assets.open(ASSET_FILE).bufferedReader().use { JSONArray(it.readText()) }
            (0 until array.length()).map { i ->
                val item = array.getJSONObject(i)
                val image = item.getJSONObject("image")
                EVMAssetPlatform(
                    id = item.getString("id"),
                    chainId = item.getLong("chain_identifier"),
                    name = item.getString("name"),
                    nativeCoinId = item.optString("native_coin_id"),
                    image = PlatformImage(image.optString("thumb"), image.optString("small"), image.optString("large")),
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun getByChainId(chainId: Long): EVMAssetPlatform? = platforms.firstOrNull { it.chainId == chainId }
}
