/*
 * Logs each OkHttp request's method, URL, status code and elapsed milliseconds at debug level
 * under the WKHttp tag.
 */
package com.chat.base.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LogInterceptor implements Interceptor {
    private static final String TAG = "WKHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // The timing covers everything later in the chain; if proceed throws, the exception passes
        // on and nothing is logged.
        Response response = chain.proceed(request);
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " ("
                + (System.currentTimeMillis() - start) + " ms)");
        return response;
    }
}
