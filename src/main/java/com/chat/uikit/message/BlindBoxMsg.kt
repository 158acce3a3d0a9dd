/*
 * Carries a blind box chat message, turned into JSON for sending and into a Parcel for passing
 * between Android components. encodeMsg and decodeMsg use the same six keys, and writeToParcel and
 * the Parcel constructor keep the same field order after the superclass data.
 */
package com.chat.uikit.message

import android.os.Parcel
import android.os.Parcelable
import com.chat.base.utils.WKReader
import com.lorvevan.wukongim.msgmodel.WKMessageContent
import org.json.JSONException
import org.json.JSONObject

/**
 * 盲盒消息内容（ContentType=15）
 *
 * 字段说明：
 * @property send_id 发送ID（盲盒ID）
 * @property title 标题
 * @property blindbox_no 盲盒编号
 * @property desc 盲盒描述
 * @property claimed 领取状态
 */
class BlindBoxMsg: WKMessageContent, Parcelable {

    /**
     * 发送ID（盲盒ID）
     */
    var send_id: String = ""

    /**
     * 标题
     */
    var title: String = ""

    /**
     * 盲盒编号
     */
    var blindbox_no: String = ""

    /**
     * 盲盒描述
     */
    var desc: String = ""

    /**
     * 领取状态
     */
    var claimed: Int = 0

    /**
     * Runs after the superclass constructor in both constructors, so type ends up 15 either way.
     */
    init {
        type = 15
    }

    constructor()

    /**
     * Reads send_id, title, blindbox_no, desc, claimed and content in the same order writeToParcel
     * writes them after the superclass data.
     */
    constructor(parcel: Parcel) : super(parcel) {
        send_id = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        blindbox_no = parcel.readString() ?: ""
        desc = parcel.readString() ?: ""
        claimed = parcel.readInt()
        content = parcel.readString() ?: ""
    }

    override fun encodeMsg(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("send_id", send_id)
            jsonObject.put("title",title)
            jsonObject.put("blindbox_no",blindbox_no)
            jsonObject.put("desc",desc)
            jsonObject.put("claimed",claimed)
            jsonObject.put("content",content)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return  jsonObject
    }

    /**
     * Fills this instance in place and returns it; missing keys give empty strings and claimed 0
     * through optString and optInt.
     */
    override fun decodeMsg(jsonObject: JSONObject): WKMessageContent {
        send_id = jsonObject.optString("send_id")
        title = jsonObject.optString("title")
        blindbox_no = jsonObject.optString("blindbox_no")
        desc=jsonObject.optString("desc")
        claimed=jsonObject.optInt("claimed")
        content= WKReader.stringValue(jsonObject,"content")
        return this

    }

    /**
     * Returns the same label for every blind box, whatever its title or desc.
     */
    override fun getDisplayContent(): String {
        return "[🎁盲盒]"
    }

    /**
     * Adding, removing or reordering a field here needs the same change in the Parcel constructor,
     * otherwise reads shift and fields take each other's values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(send_id)
        parcel.writeString(title)
        parcel.writeString(blindbox_no)
        parcel.writeString(desc)
        parcel.writeInt(claimed)
        parcel.writeString(content)


    }

    /**
     * Named CREATOR so the Android Parcelable machinery finds it as the creator field.
     */
    companion object CREATOR : Parcelable.Creator<BlindBoxMsg> {
        override fun createFromParcel(parcel: Parcel): BlindBoxMsg {
            return BlindBoxMsg(parcel)
        }

        override fun newArray(size: Int): Array<BlindBoxMsg?> {
            return arrayOfNulls(size)
        }

    }


}
