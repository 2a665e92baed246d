/*
 * Adds fixed headers to every request and buffers each response body in full before returning it.
 * The token header comes from CacheStore through the default SharedPreferences of the context
 * given to the constructor, and the deviceId header from ApiFactory.deviceIdOrMac, so both values
 * must be set before requests go out.
 */
package com.library.net.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import cache.CacheStore;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
    public Context mContext;
    private String TAG = "LoggingInterceptor";

    public LoggingInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // FORCE_NETWORK makes OkHttp bypass its response cache for this request. addHeader appends
        // rather than replaces, so a request that already carries one of these names ends up
        // sending two values.
        Request request = chain.request()
                .newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .addHeader("token", CacheStore.getToken(sharedPreferences))
                .addHeader("deviceId",
                        ApiFactory.deviceIdOrMac)
                .addHeader("client", "app")
                .addHeader("deviceType", "Android")
                .build();

        System.nanoTime();
        String.format("请求链接：url = %s, \r\n request headers = %s \r\n",
                request.url(),
                request.headers());

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        // Starts with UTF-8 and switches to the charset declared in Content-Type when there is
        // one; contentType.charset(UTF8) still yields UTF-8 if the header names no charset.
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        if (responseBody.contentLength() != 0) {
            MessageFormat.format("响应自：{0}", response.request().url().toString());
            // clone() reads from a copy, so the buffered bytes stay in place and the caller still
            // receives the full body from the returned response.
            String content = "响应内容:" + buffer.clone().readString(charset);
        }

        return response;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
}
