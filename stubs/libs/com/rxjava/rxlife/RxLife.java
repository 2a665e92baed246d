// Stand-in for RxLife (com.rxjava.rxlife, not served here): Observable.as(RxLife.as(owner)) gives an
// ObservableLife whose subscription is disposed when the owner's lifecycle reaches the event
// (ON_DESTROY by default).
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class RxLife {
    private RxLife() {
    }

    public static <T> RxConverter<T> as(LifecycleOwner owner) {
        return as(owner, Lifecycle.Event.ON_DESTROY);
    }

    public static <T> RxConverter<T> as(LifecycleOwner owner, Lifecycle.Event event) {
        return upstream -> new ObservableLife<>(upstream, owner.getLifecycle(), event);
    }
}
