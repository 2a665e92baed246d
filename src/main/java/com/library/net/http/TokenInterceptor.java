package com.library.net.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Reports an expired or invalid session token. The server says so with HTTP status 401, or with
 * HTTP 200 and a JSON envelope whose code is 401 ({"code":401,"msg":...}). The response is passed
 * on unchanged, so the caller still gets the body (code and msg).
 */
public class TokenInterceptor implements Interceptor {
    public static final int TOKEN_EXPIRED_CODE = 401;

    private OnTokenExpiredListener listener;

    public interface OnTokenExpiredListener {
        void onTokenExpired();
    }

    public void setOnTokenExpiredListener(OnTokenExpiredListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (listener != null && isTokenExpired(response)) {
            listener.onTokenExpired();
        }
        return response;
    }

    private static boolean isTokenExpired(Response response) throws IOException {
        if (response.code() == TOKEN_EXPIRED_CODE) {
            return true;
        }
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type == null || !type.subtype().contains("json")) {
            return false;
        }
        // peekBody copies the bytes, leaving the body unread for the converter.
        String body = response.peekBody(Long.MAX_VALUE).string();
        try {
            JsonElement json = JsonParser.parseString(body);
            if (!json.isJsonObject()) {
                return false;
            }
            JsonElement code = json.getAsJsonObject().get("code");
            return code != null && code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber()
                    && code.getAsInt() == TOKEN_EXPIRED_CODE;
        } catch (RuntimeException notJson) {
            return false;
        }
    }
}
