package com.chat.uikit.voiceroom.model

/**
 * 语音聊天室页面状态。
 *
 * @property roomNo 房间号。
 * @property name 房间名称。
 * @property onlineCount 在线人数。
 * @property elapsedSeconds 当前房间已进行秒数。
 * @property host 房主信息。
 * @property seats 麦位占用信息。
 * @property members 房间成员。
 * @property notices 房间公告列表。
 * @property micApplies 待处理的上麦申请列表。
 * @property micApplyCount 当前待处理上麦申请数量。
 * @property micOn 当前用户是否开启麦克风。
 * @property speakerOn 是否开启扬声器播放。
 * @property muteTipVisible 是否展示静音提示条。
 * @property exists 房间详情是否已确认存在。
 * @property detailLoading 房间详情是否仍在加载。
 * @property detailError 房间详情是否加载失败。
 */
data class VoiceRoomSession(
    val roomNo: String,
    val name: String,
    val onlineCount: Int,
    val elapsedSeconds: Int = 0,
    val host: VoiceRoomMember,
    val seats: List<VoiceRoomMember>,
    val members: List<VoiceRoomMember>,
    val notices: List<VoiceRoomNotice> = emptyList(),
    val micApplies: List<VoiceRoomMicApply> = emptyList(),
    val micApplyCount: Int = 0,
    val micOn: Boolean = false,
    val speakerOn: Boolean = true,
    val muteTipVisible: Boolean = true,
    val exists: Boolean = true,
    val detailLoading: Boolean = false,
    val detailError: Boolean = false
)
