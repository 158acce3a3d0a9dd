package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 挂单请求
 */
data class FragmentSellRequest(
    @JSONField(name = "user_fragment_ids") var userFragmentIds: List<Long> = emptyList(),
    @JSONField(name = "price") var price: Double = 0.0,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "USDT",
    @JSONField(name = "chat_pwd") var chatPwd: String = ""
)
