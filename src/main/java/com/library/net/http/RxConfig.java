package com.library.net.http;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/** The callbacks ApiFactory.toSubscribe(observable, onNext, rxConfig) subscribes with; all must be set. */
public class RxConfig {
    public Consumer<? super Throwable> onError;
    public Action onComplete;
    public Consumer<? super Disposable> onSubscribe;
}
