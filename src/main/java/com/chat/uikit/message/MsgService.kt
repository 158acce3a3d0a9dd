/*
 * Retrofit API returning prohibited-word changes newer than a version, as a Call the caller
 * executes.
 */
package com.chat.uikit.message

import com.chat.uikit.enity.ProhibitWord
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MsgService {
    /**
     * 比 version 新的违禁词变化（含已删除的）
     */
    @GET("message/prohibit_words/sync")
    fun syncProhibitWord(@Query("version") version: Long): Call<List<ProhibitWord>>
}
