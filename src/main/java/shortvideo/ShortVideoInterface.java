package shortvideo;

/**
 * What a short-video screen does for the TikTokView overlay it hosts: the action buttons, the play
 * tap and the trial (preview) limit. Screens with no trial limit keep the defaults.
 */
public interface ShortVideoInterface {

    /**
     * Called on a tap that would switch to {@code shouldPlay}; true means the screen consumed it
     * and the player is left as it is.
     */
    default boolean onPlayRequest(boolean shouldPlay) {
        return false;
    }

    /** True while seeking is locked (a trial is running). */
    default boolean isLocked() {
        return false;
    }

    /** The furthest position in ms a seek may reach. */
    default long getMaxPreviewPosition() {
        return Long.MAX_VALUE;
    }

    /** A seek was clamped to {@link #getMaxPreviewPosition()}. */
    default void onPreviewLimitReached() {
    }

    void onZanClick();

    void onCollectClick();

    void onForwardClick();

    /** The hot/ranking button. */
    default void onHotClick() {
    }

    /** The episodes ("more") button. */
    void onMoreClick();

    void onTitleClick();
}
