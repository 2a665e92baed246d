// Stand-in for RxLife's RxConverter (com.rxjava.rxlife, not served here): turns an Observable into
// an ObservableLife.
package com.rxjava.rxlife;

import io.reactivex.ObservableConverter;

public interface RxConverter<T> extends ObservableConverter<T, ObservableLife<T>> {
}
