// Stand-in for RxLife's ObservableLife (com.rxjava.rxlife, not served here): subscribes to the
// upstream and disposes it when the lifecycle reaches the event; subscribing after that does nothing.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ObservableLife<T> {
    private final Observable<T> upstream;
    private final Lifecycle lifecycle;
    private final Lifecycle.Event event;

    ObservableLife(Observable<T> upstream, Lifecycle lifecycle, Lifecycle.Event event) {
        this.upstream = upstream;
        this.lifecycle = lifecycle;
        this.event = event;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LifecycleEventObserver[] observer = new LifecycleEventObserver[1];
        Disposable disposable = upstream
                .doFinally(() -> onMain(() -> lifecycle.removeObserver(observer[0])))
                .subscribe(onNext, onError);
        observer[0] = (source, e) -> {
            if (e == event) {
                lifecycle.removeObserver(observer[0]);
                disposable.dispose();
            }
        };
        onMain(() -> {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                disposable.dispose();
            } else if (!disposable.isDisposed()) {
                lifecycle.addObserver(observer[0]);
            }
        });
        return disposable;
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
