/*
 * Carries point totals and two progress values decoded by fastjson from snake_case JSON keys
 * through @JSONField.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * The percent fields are Float while the point fields are Int, and any absent key stays at zero.
 */
data class PointsActivity(
    /** 活动总得分 */
    @JSONField(name = "total_points")
    var totalPoints: Int = 0,

    /** 邀请好友已得分 */
    @JSONField(name = "invite_points")
    var invitePoints: Int = 0,

    /** 完成活动已得分 */
    @JSONField(name = "activity_points")
    var activityPoints: Int = 0,

    /** 邀请好友进度百分比 */
    @JSONField(name = "invite_percent")
    var invitePercent: Float = 0f,

    /** 完成活动进度百分比 */
    @JSONField(name = "activity_percent")
    var activityPercent: Float = 0f
)
