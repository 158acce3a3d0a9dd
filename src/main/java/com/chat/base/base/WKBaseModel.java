package com.chat.base.base;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKApiConfig;
import com.chat.base.net.CommonRequestParamInterceptor;
import com.chat.base.net.FastJsonConverterFactory;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.LogInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 网络请求基类：创建接口服务，异步执行请求并在主线程回调。
 */
public class WKBaseModel {
    private static OkHttpClient client;
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    protected <T> T createService(Class<T> service) {
        synchronized (WKBaseModel.class) {
            if (retrofit == null || !WKApiConfig.baseUrl.equals(retrofitBaseUrl)) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .addInterceptor(new CommonRequestParamInterceptor())
                            .addInterceptor(new LogInterceptor())
                            .build();
                }
                retrofitBaseUrl = WKApiConfig.baseUrl;
                retrofit = new Retrofit.Builder().baseUrl(retrofitBaseUrl).client(client)
                        .addConverterFactory(FastJsonConverterFactory.create()).build();
            }
            return retrofit.create(service);
        }
    }

    protected <T> void request(Call<T> call, IRequestResultListener<T> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    main.post(() -> listener.onSuccess(response.body()));
                    return;
                }
                String msg = "";
                int code = response.code();
                try {
                    JSONObject json = JSONObject.parseObject(response.errorBody().string());
                    msg = json.getString("msg");
                    if (json.containsKey("status")) code = json.getIntValue("status");
                } catch (Exception ignored) {
                }
                int failCode = code;
                String failMsg = msg;
                main.post(() -> listener.onFail(failCode, failMsg));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                main.post(() -> listener.onFail(-1, t.getMessage()));
            }
        });
    }
}
