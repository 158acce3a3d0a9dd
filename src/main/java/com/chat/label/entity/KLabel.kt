/*
 * Plain mutable holders: a label's nullable member list and each member's string fields.
 */
package com.chat.label.entity

/**
 * 标签及其成员
 */
class KLabel {
    var members: MutableList<KLabelMember>? = null
}

class KLabelMember {
    var uid: String = ""
    var name: String = ""
    var remark: String = ""
    var avatarCacheKey: String = ""
}
