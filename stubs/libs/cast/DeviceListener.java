// Stand-in for the screen-cast module's discovery listener (cast.DeviceListener, not served here).
package cast;

import device.CastDevice;

public interface DeviceListener {
    void onDeviceAdded(CastDevice device);

    void onDeviceRemoved(CastDevice device);
}
