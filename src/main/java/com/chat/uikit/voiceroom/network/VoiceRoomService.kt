/*
 * Declares the Retrofit suspend endpoints for voice rooms: creating, listing, reading, joining and
 * leaving rooms, fetching members, and mic and moderation actions. Room-scoped calls put the room
 * number into the URL path, and moderation calls add the target uid as a second path segment. Both
 * listing calls are paged through page_index and page_size query values. Create and join both
 * return a VoiceRoomJoinDto, while the action calls return a raw ResponseBody, so callers get no
 * typed result from them.
 */
package com.chat.uikit.voiceroom.network

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VoiceRoomService {

    @POST("voiceroom/rooms")
    suspend fun createRoom(@Body body: CreateVoiceRoomBody): VoiceRoomJoinDto

    /** 公开房间列表。 */
    @GET("voiceroom/rooms")
    suspend fun getPublicRooms(
        @Query("page_index") pageIndex: Int,
        @Query("page_size") pageSize: Int,
    ): VoiceRoomListDto

    /** 我的房间。 */
    @GET("voiceroom/my-rooms")
    suspend fun getMyRooms(
        @Query("page_index") pageIndex: Int,
        @Query("page_size") pageSize: Int,
    ): VoiceRoomListDto

    /** 房间详情。 */
    @GET("voiceroom/rooms/{room_no}")
    suspend fun getRoom(@Path("room_no") roomNo: String): VoiceRoomDetailDto

    @POST("voiceroom/join")
    suspend fun joinRoom(@Body body: JoinVoiceRoomBody): VoiceRoomJoinDto

    @POST("voiceroom/rooms/{room_no}/leave")
    suspend fun leave(@Path("room_no") roomNo: String): ResponseBody

    @GET("voiceroom/rooms/{room_no}/members")
    suspend fun getMembers(@Path("room_no") roomNo: String): VoiceRoomMembersDto

    @POST("voiceroom/rooms/{room_no}/mic/request")
    suspend fun applyMic(@Path("room_no") roomNo: String): ResponseBody

    @POST("voiceroom/rooms/{room_no}/mic/requests/{uid}/approve")
    suspend fun approveMic(@Path("room_no") roomNo: String, @Path("uid") uid: String): ResponseBody

    @POST("voiceroom/rooms/{room_no}/mic/requests/{uid}/reject")
    suspend fun rejectMic(@Path("room_no") roomNo: String, @Path("uid") uid: String): ResponseBody

    @POST("voiceroom/rooms/{room_no}/members/{uid}/kick")
    suspend fun kick(@Path("room_no") roomNo: String, @Path("uid") uid: String): ResponseBody

    /**
     * Only mute sends a request body, a MuteBody, alongside the room and uid path values.
     */
    @POST("voiceroom/rooms/{room_no}/members/{uid}/mute")
    suspend fun mute(
        @Path("room_no") roomNo: String,
        @Path("uid") uid: String,
        @Body body: MuteBody,
    ): ResponseBody
}
