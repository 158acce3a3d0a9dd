/*
 * Maps the item_no key from the reply to publishing an item.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteePublishResponse(
    /** 商品编号 */
    @JSONField(name = "item_no")
    var itemNo: String = ""
)
