package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 开启盲盒请求参数
 */
data class BlindBoxOpenRequest(
    @JSONField(name = "warehouse_id")
    var warehouseId: Int = 0
)
