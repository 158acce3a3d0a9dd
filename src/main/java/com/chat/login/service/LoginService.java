/*
 * Retrofit endpoints: POST user/loginnostr returns the logged-in user, and a PUT to
 * user/current_user sends a JSON body, used here for the name.
 */
package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.entity.UserInfoEntity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface LoginService {
    @POST("user/loginnostr")
    Call<UserInfoEntity> loginNostr(@Body JSONObject body);

    @PUT("user/current_user")
    Call<JSONObject> updateName(@Body JSONObject body);
}
