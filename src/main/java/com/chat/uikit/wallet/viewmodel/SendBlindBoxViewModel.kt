/*
 * Backs a blind-box sending screen by loading market boxes from BlindBoxRepository into LiveData,
 * holding the user's chosen box and sending it in two steps. selectBox must be called before
 * sendBlindBox, which reads that selection, calls the backend, stores the response and then posts
 * an IM message built by sendBoxMsg with the returned send id. Loading, sending, popup and error
 * flags are LiveData for the UI to observe. Inside coroutines they are written through value,
 * which works because viewModelScope runs on the main thread.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxMarketItem
import com.chat.uikit.enity.BlindBoxSendResponse
import com.chat.uikit.message.BlindBoxMsg
import com.chat.uikit.wallet.repository.BlindBoxRepository
import com.lorvevan.wukongim.WKIM
import kotlinx.coroutines.launch

class SendBlindBoxViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    // 市场盲盒列表
    private val _boxList = MutableLiveData<List<BlindBoxMarketItem>>(emptyList())
    val boxList: LiveData<List<BlindBoxMarketItem>> = _boxList

    // 当前选中的盲盒
    private val _selectedBox = MutableLiveData<BlindBoxMarketItem?>()
    val selectedBox: LiveData<BlindBoxMarketItem?> = _selectedBox

    // 加载状态
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // 发送状态
    private val _sending = MutableLiveData(false)
    val sending: LiveData<Boolean> = _sending

    // 发送成功
    private val _sendSuccess = MutableLiveData(false)
    val sendSuccess: LiveData<Boolean> = _sendSuccess

    //弹窗展示
    private val _showPop = MutableLiveData(false)
    val showPop: LiveData<Boolean> = _showPop

    // 错误信息
    private val _errorMsg = MutableLiveData<String?>()
    val errorMsg: LiveData<String?> = _errorMsg

    private val _sendResponse = MutableLiveData(BlindBoxSendResponse())
    val sendResponse: LiveData<BlindBoxSendResponse> = _sendResponse

    fun showPop() {
        _showPop.value = true
    }

    fun dismissPop() {
        _showPop.value = false
    }

    // 加载市场上的盲盒列表
    fun fetchBoxList() {
        // On failure the list is replaced with an empty one rather than keeping the previous list,
        // and finally clears loading on both paths.
        viewModelScope.launch {
            _loading.value = true
            try {
                val list = repo.getBlindBoxMarketList()
                _boxList.value = list
            } catch (e: Exception) {
                e.printStackTrace()
                // fallback to empty list
                _boxList.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }

    // 选择要发送的盲盒
    fun selectBox(box: BlindBoxMarketItem) {
        _selectedBox.value = box
    }

    // 发送盲盒：调用后端 send，然后触发 IM 发消息（业务逻辑放在 ViewModel）
    fun sendBlindBox(
        receiverUid: String,
        sendCount: Int,
        claimLimit: Int,
        boxName: String,
        channelType: Byte
    ) {
        // Without a selected box the call returns silently, setting no error and no sending state.
        val box = _selectedBox.value ?: return
        viewModelScope.launch {
            _sending.value = true
            // Clears the previous error so an old message is not shown during a new attempt.
            _errorMsg.value = null
            try {
                // 调用后端
                val resp = repo.sendBlindBox(receiverUid, box.id, sendCount, claimLimit)
                // 返回成功后通过 IM 发送盲盒消息
                _sendResponse.value = resp
                _sendSuccess.value = true
                // The send id comes from the response just stored.
                sendBoxMsg(resp.sendId.toString(),receiverUid,boxName,sendCount,claimLimit,channelType)

            } catch (e: Exception) {
                e.printStackTrace()
                // The exception message is used when present, and the fixed fallback text only
                // when it is null.
                _errorMsg.value = e.message ?: "发送失败"
            } finally {
                _sending.value = false
            }
        }
    }

    /**
     * Builds the IM payload: for example, boxName "Gold", sendCount 3 and claimLimit 2 give desc
     * "Gold x (3)，可领取(2)次". The target channel is looked up by receiverUid and channelType.
     */
    fun sendBoxMsg(sendId:String,receiverUid: String,boxName: String,sendCount: Int,claimLimit: Int,channelType: Byte) {
        val m = BlindBoxMsg()
        m.send_id =sendId
        m.title="盲盒红包"
        m.blindbox_no=""
        m.desc= boxName +" x ("+sendCount+")"+"，可领取("+claimLimit+")次"
        WKIM.getInstance().msgManager.send(
            m, WKIM.getInstance().channelManager.getChannel(receiverUid, channelType)
        )

    }

}
