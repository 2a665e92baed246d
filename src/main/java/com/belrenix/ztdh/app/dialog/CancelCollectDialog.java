package com.belrenix.ztdh.app.dialog;

/**
 * Asks before removing from the collection; the same dialog as CollectDialog with its own text.
 */
public class CancelCollectDialog extends CollectDialog {

    public interface CancelCollectListener extends Listener {
    }

    @Override
    public String getMessage() {
        return "确定取消收藏吗？";
    }
}
