/*
 * Retrofit API: posts the uid list as the request body to user/online, returning online users.
 */
package com.chat.uikit.user.service;

import com.chat.uikit.enity.OnlineUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserService {
    @POST("user/online")
    Call<List<OnlineUser>> getOnlineUsers(@Body List<String> uids);
}
