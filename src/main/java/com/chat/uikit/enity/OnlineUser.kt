package com.chat.uikit.enity

// 用户在线状态
data class OnlineUser(
    var uid: String = "",
    var online: Int = 0,  // 1 在线
    var last_offline: Int = 0  // 最后离线时间（秒）
)
