package com.chat.uikit.voiceroom.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.voiceroom.data.VoiceRoomRepositoryProvider
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.model.CreateRoomForm
import kotlinx.coroutines.launch

/**
 * 创建语音房 ViewModel：创建即加入，成功后准备会话并等待页面跳转。
 */
class VoiceRoomCreateViewModel : ViewModel() {
    var form by mutableStateOf(CreateRoomForm())
    var nameError by mutableStateOf<String?>(null)
        private set
    var passwordError by mutableStateOf<String?>(null)
        private set
    var passwordVisible by mutableStateOf(false)
    var confirmPasswordVisible by mutableStateOf(false)
    var toastMessage by mutableStateOf<String?>(null)
        private set
    var pendingEnterRoomNo by mutableStateOf<String?>(null)
        private set
    var pendingEnterRoomName by mutableStateOf("")
        private set
    private var submitting = false

    fun onVisibilityChange(visibility: Int) {
        form = form.copy(visibility = visibility)
        passwordError = null
    }

    fun submit(): Boolean {
        val name = form.name.trim()
        nameError = if (name.isEmpty()) "请输入房间名称" else null
        // 私密房密码可不填，填了则两次须一致
        passwordError = if (form.visibility == 2 && form.password != form.confirmPassword) "两次输入的密码不一致" else null
        if (nameError != null || passwordError != null || submitting) return false
        submitting = true
        viewModelScope.launch {
            runCatching { VoiceRoomRepositoryProvider.get().createRoom(form) }
                .onSuccess { join ->
                    // 创建响应缺少房号时无法进房
                    if (join.roomNo.isBlank()) {
                        toastMessage = "创建失败"
                        return@onSuccess
                    }
                    VoiceRoomSessionHolder.prepare(join)
                    pendingEnterRoomName = join.name.ifBlank { name }
                    pendingEnterRoomNo = join.roomNo
                }
                .onFailure { toastMessage = it.message ?: "创建失败" }
            submitting = false
        }
        return true
    }

    fun consumePendingEnter() {
        pendingEnterRoomNo = null
    }

    fun consumeToast() {
        toastMessage = null
    }
}
