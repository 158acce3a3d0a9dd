package com.chat.uikit.square.viewmodel

/** 我发布的 Tabs 筛选：全部 / 已上架 / 已下架（对齐接口 status 查询） */
enum class MyPostedTab {
    All,
    OnSale,
    OffShelf,
    ;

    /**
     * Null means no status filter; 1 selects on sale, 0 off shelf.
     */
    val statusFilter: Int?
        get() = when (this) {
            All -> null
            OnSale -> 1
            OffShelf -> 0
        }
}
