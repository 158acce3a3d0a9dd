package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

// 热门碎片数据
data class HotFragment(
    @JSONField(name = "fragment_id")
    var fragmentId: Long = 0,  // [C]碎片ID
    @JSONField(name = "fragment_name")
    var fragmentName: String = "",  // [C]碎片名称
    @JSONField(name = "fragment_image")
    var fragmentImage: String = "",  // [C]碎片图片
    @JSONField(name = "fragment_rarity")
    var fragmentRarity: String = "",  // [C]碎片稀有度
    @JSONField(name = "category_id")
    var categoryId: Long = 0,  // [C]分类ID
    @JSONField(name = "trade_count")
    var tradeCount: Long = 0,  // [C]交易次数
    @JSONField(name = "avg_price")
    var avgPrice: Double = 0.0,  // [C]平均价格
    @JSONField(name = "min_price")
    var minPrice: Double = 0.0  // [C]最低价格
)
