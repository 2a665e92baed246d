/*
 * Builds Retrofit clients against a fixed base URL and runs their Observables on RxJava
 * schedulers. Each getRetrofitInstance call assembles a new OkHttpClient with timeouts,
 * LoggingInterceptor followed by TokenInterceptor, and the call adapter and converter factories;
 * getApiService wraps the first overload with no token-expiry listener. The toSubscribe overloads
 * move subscription and disposal to the io scheduler and delivery to the Android main thread,
 * while toSubscribeChain subscribes on the calling thread. Static fields hold process-wide values
 * written from outside, and LoggingInterceptor reads deviceIdOrMac for every request.
 */
package com.library.net.http;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import converter.ConverterFactories;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import adapter.CallAdapterFactories;

public class ApiFactory {
    public static String versionName = "";
    public static String versionCode = "";
    public static String onlyDeviceId = "";
    public static String readSd = "1";
    public static String packageName = "";
    public static String deviceInfo = "";
    public static String deviceIdOrMac = "";
    public static String apiHeaderToken = "";
    public static String apiSignKey = "";
    /**
     * In milliseconds, as the first getRetrofitInstance overload reads it: 10 * 1000 = 10000 ms,
     * that is 10 seconds each for the read, connect and whole-call timeouts. It is static and not
     * final, so a change affects every client built afterwards.
     */
    public static int HTTP_CONNECT_TIMEOUT = 10 * 1000;
    public Context mContext;
    private final String TAG = "ApiFactory";
    private String HttpHost;

    /**
     * HttpHost becomes Retrofit's base URL, and Retrofit's baseUrl throws IllegalArgumentException
     * unless the URL's path ends in "/". The context is handed to every LoggingInterceptor created
     * here.
     */
    public ApiFactory(Context context, String HttpHost) {
        this.mContext = context;
        this.HttpHost = HttpHost;
    }

    /**
     * Returns a new empty map on each call, so callers can fill it without sharing entries with
     * other callers.
     */
    public static Map<String, String> getHttpParamMap() {
        return new HashMap<>();
    }


    /**
     * Builds a fresh OkHttpClient and Retrofit on every call, so separate calls do not share a
     * connection pool; the TokenInterceptor gets a null listener.
     */
    public ApiService getApiService() {
        return getRetrofitInstance(null).create(ApiService.class);
    }

    public Retrofit getRetrofitInstance(TokenInterceptor.OnTokenExpiredListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.readTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.callTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        // Application interceptors run in the order added, so LoggingInterceptor wraps
        // TokenInterceptor: the headers it adds are already on the request TokenInterceptor
        // receives, and it gets the response after TokenInterceptor returns.
        builder.addInterceptor(new LoggingInterceptor(mContext));
        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        tokenInterceptor.setOnTokenExpiredListener(listener);
        builder.addInterceptor(tokenInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpHost)
                .client(builder.build())
                .addCallAdapterFactory(CallAdapterFactories.callAdapterFactory())
                .addConverterFactory(ConverterFactories.converterFactory())
                .build();
        return retrofit;
    }

    /**
     * Takes connectTimeout in seconds, not milliseconds, and applies it to read and connect only;
     * no call timeout is set, so OkHttp's default of no overall limit applies. For example, 30
     * gives 30-second read and connect timeouts.
     */
    public Retrofit getRetrofitInstance(TokenInterceptor.OnTokenExpiredListener listener, long connectTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.readTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.addInterceptor(new LoggingInterceptor(mContext));
        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        tokenInterceptor.setOnTokenExpiredListener(listener);
        builder.addInterceptor(tokenInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpHost)
                .client(builder.build())
                .addCallAdapterFactory(CallAdapterFactories.callAdapterFactory())
                .addConverterFactory(ConverterFactories.converterFactory())
                .build();
        return retrofit;
    }

    /**
     * subscribeOn(io) runs the upstream work, such as the network call, on an io thread;
     * observeOn(mainThread) delivers every event to the observer on the Android main thread, so
     * the observer may touch views.
     */
    public <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 在当前线程订阅，返回原 Observable
     */
    public <T> Observable<T> toSubscribeChain(Observable<T> observable,
                                              @io.reactivex.annotations.NonNull Consumer<? super T> onNext,
                                              @io.reactivex.annotations.NonNull Consumer<? super Throwable> onError,
                                              @io.reactivex.annotations.NonNull Action onComplete,
                                              @io.reactivex.annotations.NonNull Consumer<? super Disposable> onSubscribe) {
        // No scheduler is applied, so upstream work starts on the thread that calls this method
        // and the callbacks run on whatever thread emits.
        observable.subscribe(onNext, onError, onComplete, onSubscribe);
        // Returns the Observable passed in, not a new chain; subscribing to it again starts a
        // separate subscription.
        return observable;
    }

    /**
     * io 线程订阅、主线程回调，返回原 Observable
     */
    public <T> Observable<T> toSubscribe(Observable<T> observable,
                                         @io.reactivex.annotations.NonNull Consumer<? super T> onNext,
                                         @io.reactivex.annotations.NonNull Consumer<? super Throwable> onError,
                                         @io.reactivex.annotations.NonNull Action onComplete,
                                         @io.reactivex.annotations.NonNull Consumer<? super Disposable> onSubscribe) {
        // The scheduling operators apply only to the chain subscribed here; the returned value is
        // the unscheduled original, so a later subscription to it gets no io or main-thread
        // switching.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete, onSubscribe);
        return observable;
    }

    /**
     * io 线程订阅、主线程回调，其余回调取自 rxConfig，返回原 Observable
     */
    public <T> Observable<T> toSubscribe(Observable<T> observable,
                                         @io.reactivex.annotations.NonNull Consumer<? super T> onNext,
                                         RxConfig rxConfig) {
        // rxConfig must be non-null: its onError, onComplete and onSubscribe fields are read once
        // at this call, so changing them later does not affect this subscription.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext,
                        rxConfig.onError,
                        rxConfig.onComplete,
                        rxConfig.onSubscribe
                );
        return observable;
    }
}
