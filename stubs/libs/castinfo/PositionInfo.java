// Stand-in for the screen-cast module's playback position (castinfo.PositionInfo, not served here).
package castinfo;

public class PositionInfo {
    private final int position;

    public PositionInfo(int position) {
        this.position = position;
    }

    /** Milliseconds into the media. */
    public int getPosition() {
        return position;
    }
}
