package h9;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * The home screen's popup queue (DialogManager): queued popups show one after another, each one's
 * dismissal showing the next through getPopup().show().
 */
public class PopupQueue {
    private static final PopupQueue INSTANCE = new PopupQueue();
    private final ArrayDeque<PopupTask> tasks = new ArrayDeque<>();

    public static PopupQueue getInstance() {
        return INSTANCE;
    }

    /** A task already waiting is not queued twice. */
    public void add(PopupTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public void showNext() {
        PopupTask task = tasks.poll();
        if (task != null) {
            task.show();
        }
    }

    public void show() {
        showNext();
    }

    public abstract static class PopupTask {
        public Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        public abstract void show();

        /** The queue the task runs in; its show() shows the next task. */
        public PopupQueue getPopup() {
            return PopupQueue.getInstance();
        }
    }
}
