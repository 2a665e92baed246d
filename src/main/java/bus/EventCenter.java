package bus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted Event to the registered listeners, on the main thread. One instance. */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    /** Called by whoever announces the event (App when the SDKs have started). */
    public void post(Event event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> post(event));
            return;
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
