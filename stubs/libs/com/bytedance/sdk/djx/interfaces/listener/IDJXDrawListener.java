// Stand-in for the short-drama SDK's draw (feed) listener (com.bytedance.sdk.djx, not served
// here): the drama listener's page and playback callbacks plus the feed's own.
package com.bytedance.sdk.djx.interfaces.listener;

import java.util.Map;

public abstract class IDJXDrawListener extends IDJXDramaListener {
    public void onChannelTabChange(int channelType) {
    }

    public void onDJXRefreshFinish() {
    }

    public void onDJXReportResult(boolean success, Map<String, Object> extra) {
    }
}
