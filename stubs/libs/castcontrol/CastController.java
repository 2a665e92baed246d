// Stand-in for the screen-cast module's renderer control (castcontrol.CastController, not served
// here): a renderer on this machine that plays nothing but keeps the state a real one reports:
// the media, the volume, and the position, which advances with elapsed time while playing.
// Results are delivered on the main thread.
package castcontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import castinfo.PositionInfo;
import device.CastDevice;
import kotlin.Unit;

public class CastController {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CastDevice device;
    private boolean connected = true;
    private String url;
    private int volume = 50;
    private long position;
    private long playingSince = -1;

    public CastController(CastDevice device) {
        this.device = device;
    }

    public void play(String url, String title, CastCallback<Unit> callback) {
        if (!connected || url == null || url.isEmpty()) {
            fail(callback, connected ? "no media url" : "not connected");
            return;
        }
        this.url = url;
        position = 0;
        playingSince = SystemClock.elapsedRealtime();
        succeed(callback, Unit.INSTANCE);
    }

    public void stop(CastCallback<Unit> callback) {
        if (!connected) {
            fail(callback, "not connected");
            return;
        }
        position = currentPosition();
        playingSince = -1;
        succeed(callback, Unit.INSTANCE);
    }

    public void getPositionInfo(CastCallback<PositionInfo> callback) {
        if (!connected || url == null) {
            fail(callback, connected ? "nothing playing" : "not connected");
            return;
        }
        succeed(callback, new PositionInfo((int) currentPosition()));
    }

    /** percent 0..100; callback may be null. */
    public void setVolume(int percent, CastCallback<Unit> callback) {
        if (!connected) {
            fail(callback, "not connected");
            return;
        }
        volume = Math.max(0, Math.min(100, percent));
        succeed(callback, Unit.INSTANCE);
    }

    /** Called by CastManager.disconnect; later calls fail with "not connected". */
    public void disconnect() {
        position = currentPosition();
        playingSince = -1;
        connected = false;
    }

    private long currentPosition() {
        return playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
    }

    private <T> void succeed(CastCallback<T> callback, T result) {
        if (callback != null) {
            main.post(() -> callback.onSuccess(result));
        }
    }

    private void fail(CastCallback<?> callback, String error) {
        if (callback != null) {
            main.post(() -> callback.onFailure(error));
        }
    }
}
