// Stand-in for the screen-cast module's connection listener (castcontrol.CastConnectListener, not
// served here).
package castcontrol;

import device.CastDevice;

public interface CastConnectListener {
    void onConnected(CastDevice device);

    void onDisconnected(CastDevice device);
}
