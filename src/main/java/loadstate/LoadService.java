package loadstate;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

/**
 * A registered target's load states (LoadSir LoadService): one of the state callbacks over the
 * content, or the content. The other names are the same calls.
 */
public class LoadService {
    private final com.kingja.loadsir.core.LoadService service;

    LoadService(com.kingja.loadsir.core.LoadService service) {
        this.service = service;
    }

    public void showCallback(Class<? extends Callback> state) {
        service.showCallback(state);
    }

    public void showState(Class<? extends Callback> state) {
        showCallback(state);
    }

    public void showSuccess() {
        service.showSuccess();
    }

    public void showContent() {
        showSuccess();
    }

    public void hide() {
        showSuccess();
    }

    /** The layout that now holds the target: return it where the target was to be returned. */
    public View getLoadLayout() {
        return service.getLoadLayout();
    }

    public View getLayout() {
        return getLoadLayout();
    }
}
