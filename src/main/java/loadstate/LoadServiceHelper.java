package loadstate;

import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadSir;

/**
 * Puts the app's load states (LoadingState first, ErrorState, EmptyStatusView) around a View or an
 * Activity's content; a tap on the error or empty state calls the reload listener. One instance.
 */
public class LoadServiceHelper {
    private static final LoadServiceHelper INSTANCE = new LoadServiceHelper();

    private final LoadSir loadSir = new LoadSir.Builder()
            .addCallback(new LoadingState())
            .addCallback(new ErrorState())
            .addCallback(new EmptyStatusView())
            .setDefaultCallback(LoadingState.class)
            .build();

    public static LoadServiceHelper getInstance() {
        return INSTANCE;
    }

    public static LoadServiceHelper getDefault() {
        return INSTANCE;
    }

    /** target: a View or an Activity; the loading state shows at once. */
    public LoadService register(Object target, Callback.OnReloadListener listener) {
        return new LoadService(loadSir.register(target, listener));
    }

    public LoadService wrap(Object target, Callback.OnReloadListener listener) {
        return register(target, listener);
    }
}
