// Stand-in for the short-drama SDK's widget (com.bytedance.sdk.djx, not served here).
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    /** Moves playback of the current episode to the given millisecond. */
    void seekTo(long millis);

    /** Goes to the given 1-based episode of the drama. */
    void setCurrentDramaIndex(int index);
}
