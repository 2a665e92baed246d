/*
 * Infers app foreground and background switches from activity pause and resume callbacks, using a
 * Handler on the main looper. A pause posts a ForegroundCheckTask 500 ms later. A resume within
 * that window clears paused and removes the task, so moving between activities produces no
 * background event. The static accessors let the task read and set the tracker's flags.
 */
package app.stats;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 根据Activity的暂停和恢复判断应用在前台和后台之间的切换
 */
public abstract class ForegroundTracker extends ActivityLifecycleAdapter {

    public final Handler handler;
    public Runnable pendingCheck = null;

    /**
     * Starts true, so the first resume after construction does not call onForeground.
     */
    public volatile boolean foreground = true;
    public volatile boolean paused = false;

    public ForegroundTracker() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static boolean isForeground(ForegroundTracker tracker) {
        return tracker.foreground;
    }

    public static boolean setForeground(ForegroundTracker tracker, boolean foreground) {
        tracker.foreground = foreground;
        return foreground;
    }

    public static boolean isPaused(ForegroundTracker tracker) {
        return tracker.paused;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        //设置标记，表示当前Activity已暂停
        paused = true;
        //每次在Paused的时候都进行取消，这是为了确保只有最后一个Activity会生成后台检测任务
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        //延时500ms进行检测，如果期间没有Activity恢复，就转入后台
        pendingCheck = new ForegroundCheckTask(this);
        //在onActivityResumed中会把这个任务Remove掉
        handler.postDelayed(pendingCheck, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        //记录之前是否处于后台
        boolean wasBg = !foreground;
        foreground = true;
        //清除Activity Pause标记，如果存在pendingCheck就移除，这样就可以有效避免延时转入后台的问题
        paused = false;
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        //原来处于后台，现在触发前台
        if (wasBg) {
            onForeground();
        }
    }

    public abstract void onBackground();

    public abstract void onForeground();

}
