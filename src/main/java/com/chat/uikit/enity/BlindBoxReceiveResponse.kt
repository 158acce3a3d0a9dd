/*
 * Maps a claim result from snake_case JSON; warehouseIds stays an empty list when its key is
 * absent.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class BlindBoxReceiveResponse(
    @JSONField(name = "box_name") var boxName: String = "",
    @JSONField(name = "send_id") var sendId: Int = 0,
    @JSONField(name = "claim_count") var claimCount: Int = 0,
    @JSONField(name = "warehouse_ids") var warehouseIds: List<Int> = emptyList()
)
