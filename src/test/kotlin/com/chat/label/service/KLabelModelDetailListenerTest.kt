/*
 * Checks that KLabelModelDetailListener merges a personal channel's local data into the label
 * members and passes failures on with an empty label. The anonymous ILabelDetail callback keeps
 * the last call's code, message and label in result, and the test reads result after each listener
 * call.
 */
package com.chat.label.service

import com.chat.base.net.IRequestResultListener
import com.chat.label.entity.KLabel
import com.chat.label.entity.KLabelMember
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannelType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KLabelModelDetailListenerTest {
    private var result: Triple<Int, String, KLabel>? = null
    private val listener: IRequestResultListener<KLabel> = KLabelModelDetailListener(object : KLabelModel.ILabelDetail {
        override fun onResult(code: Int, msg: String, label: KLabel) {
            result = Triple(code, msg, label)
        }
    })

    private fun labelMember(uid: String) = KLabelMember().also {
        it.uid = uid; it.name = "server $uid"; it.remark = "server remark"; it.avatarCacheKey = "server key"
    }

    @Test
    fun localChannelDataReplacesOnlyNonEmptyMemberFieldsAndFailureGivesAnEmptyLabel() {
        // Only "lu1" gets local channel fields, so "lu2" shows what happens to a member with
        // nothing local.
        WKIM.getInstance().channelManager.getChannel("lu1", WKChannelType.PERSONAL).apply {
            // The local remark is empty, so the member keeps its server remark, as the assertion
            // on known.remark expects.
            avatar = "a.png"; avatarCacheKey = "local key"; channelName = "Local name"; channelRemark = ""
        }
        val label = KLabel().also { it.members = mutableListOf(labelMember("lu1"), labelMember("lu2")) }
        listener.onSuccess(label)

        assertEquals(200, result!!.first)
        // Members keep their input order: the first is "lu1", which has local data, and the second
        // is "lu2", which has none.
        val (known, unknown) = result!!.third.members!!
        assertEquals("local key", known.avatarCacheKey)
        assertEquals("Local name", known.name)
        assertEquals("server remark", known.remark)
        // With no local channel data, the server name and cache key are kept unchanged.
        assertEquals("server lu2", unknown.name)
        assertEquals("server key", unknown.avatarCacheKey)

        listener.onFail(500, null)
        assertEquals(500, result!!.first)
        // A null message reaches the callback as the text "null", and the label has no member list
        // at all.
        assertEquals("null", result!!.second)
        assertNull(result!!.third.members)
    }
}
