/*
 * Adds the stored login token as a "token" header to outgoing OkHttp requests, reading it from
 * WKConfig on each request so a new login or logout takes effect at once.
 */
package com.chat.base.net;

import android.text.TextUtils;

import com.chat.base.config.WKConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共请求头：登录 token。
 */
public class CommonRequestParamInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = WKConfig.getInstance().getToken();
        // A request that already carries its own token header keeps it, and an empty token leaves
        // the request unchanged.
        if (!TextUtils.isEmpty(token) && request.header("token") == null) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
