package adapter;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** The call adapter ApiFactory gives Retrofit: ApiService methods return RxJava 2 Observables. */
public final class CallAdapterFactories {
    private CallAdapterFactories() {
    }

    public static CallAdapter.Factory callAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }
}
