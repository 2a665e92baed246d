// Stand-in for the screen-cast module's manager (cast.CastManager, a Kotlin object; not served
// here). Discovery always finds one renderer: this machine. Listeners are called on the main
// thread.
package cast;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import castcontrol.CastConnectListener;
import castcontrol.CastController;
import device.CastDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CastManager {
    public static final CastManager INSTANCE = new CastManager();
    private static final CastDevice LOCAL_RENDERER = new CastDevice(1, "本机 (" + Build.MODEL + ")");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<CastDevice, CastController> controllers = new HashMap<>();
    private final Map<CastDevice, CastConnectListener> connectListeners = new HashMap<>();
    private Activity activity;
    private Runnable search;

    private CastManager() {
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /** Stops the search and drops the listeners when the bound activity goes away. */
    public void unbindActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            stopSearch();
            listeners.clear();
        }
    }

    /** Reports the renderers whose name contains nameFilter (all when null) to the listeners. */
    public void searchDevices(String nameFilter) {
        stopSearch();
        search = () -> {
            search = null;
            if (nameFilter == null || LOCAL_RENDERER.getInfo().getName().contains(nameFilter)) {
                for (DeviceListener listener : listeners) {
                    listener.onDeviceAdded(LOCAL_RENDERER);
                }
            }
        };
        main.post(search);
    }

    public void stopSearch() {
        if (search != null) {
            main.removeCallbacks(search);
            search = null;
        }
    }

    public void registerDeviceListener(DeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public CastController connect(CastDevice device, CastConnectListener listener) {
        disconnect(device);
        CastController controller = new CastController(device);
        controllers.put(device, controller);
        connectListeners.put(device, listener);
        main.post(() -> {
            if (controllers.get(device) == controller && listener != null) {
                listener.onConnected(device);
            }
        });
        return controller;
    }

    public void disconnect(CastDevice device) {
        CastController controller = controllers.remove(device);
        CastConnectListener listener = connectListeners.remove(device);
        if (controller != null) {
            controller.disconnect();
            if (listener != null) {
                main.post(() -> listener.onDisconnected(device));
            }
        }
    }
}
