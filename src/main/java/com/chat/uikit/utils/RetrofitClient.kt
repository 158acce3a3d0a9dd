package com.chat.uikit.utils

import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConfig
import com.chat.base.net.CommonRequestParamInterceptor
import com.chat.base.net.FastJsonConverterFactory
import com.chat.base.net.LogInterceptor
import com.chat.uikit.user.service.BlindBoxService
import com.chat.uikit.user.service.GuaranteeService
import com.chat.uikit.user.service.WalletService
import com.chat.uikit.voiceroom.network.VoiceRoomService
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import retrofit2.Retrofit

object RetrofitClient {
    private val BASE_URL: String get() = WKApiConfig.baseUrl // 服务端地址（默认值见 WKApiConfig）

    // OkHttpClient 只初始化一次
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = WKConfig.getInstance().token
                val requestBuilder: Request.Builder = chain.request().newBuilder()
                if (token != null && !token.isEmpty()) {
                    requestBuilder.addHeader("Authorization", "Bearer $token")
                }
                val request = requestBuilder.build()
                chain.proceed(request)
            }
            .addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                // Any code other than 200 is a failure, including other 2xx codes.
                if (response.code != 200) {
                    // 读取响应体里的错误信息
                    val body = response.body?.let { body ->
                        val source = body.source().apply { request(Long.MAX_VALUE) }
                        val buffer = source.buffer
                        buffer.clone().readUtf8()
                    } ?: ""

                    // 后端返回格式为 JSON {"msg": "...", "status": ...}
                    val errorMsg = try {
                        val json = JSONObject(body)
                        // A non-JSON or empty body falls back to the generic message and the HTTP
                        // code. A missing status field also falls back to the HTTP code.
                        json.optString("msg", "请求失败") to json.optInt("status", response.code)
                    } catch (e: Exception) {
                        "请求失败" to response.code
                    }

                    // 释放原 response
                    response.close()
                    throw ApiException(errorMsg.first, errorMsg.second)
                }
                // 读取 body 内容（不消耗 response）
                response.body?.source()?.apply { request(Long.MAX_VALUE) }?.buffer?.clone()?.readUtf8()
                response
            }
            .addInterceptor(CommonRequestParamInterceptor())
            .addInterceptor(LogInterceptor())
            .build()
    }

    // Retrofit 也只初始化一次
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(
                FastJsonConverterFactory.create()
            )
            .build()
    }

    /**
     * Each service proxy is created once, on first access.
     */
    val api: BlindBoxService by lazy {
        retrofit.create(BlindBoxService::class.java)
    }

    val walletApi: WalletService by lazy {
        retrofit.create(WalletService::class.java)
    }

    val guaranteeApi: GuaranteeService by lazy {
        retrofit.create(GuaranteeService::class.java)
    }

    val voiceRoomApi: VoiceRoomService by lazy {
        retrofit.create(VoiceRoomService::class.java)
    }
}
