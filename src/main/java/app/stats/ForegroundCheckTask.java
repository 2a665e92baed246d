/*
 * Delayed check posted by ForegroundTracker after a pause: if the tracker is still foreground and
 * paused when it runs, it turns foreground off and calls onBackground.
 */
package app.stats;

/**
 * 检测是否切换到后台
 *
 */

public class ForegroundCheckTask implements Runnable {

    public final ForegroundTracker owner;
    public ForegroundCheckTask(ForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //仍处于前台并且处于暂停才切换到后台
        //就相当于 onPause -> Delay Task -> onBackground就完成了一个有效的切换检测
        if (ForegroundTracker.isForeground(owner) && ForegroundTracker.isPaused(owner)) {
            ForegroundTracker.setForeground(owner,false);
            owner.onBackground();
        }
    }
}
