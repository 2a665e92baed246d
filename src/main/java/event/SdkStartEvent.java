package event;

import bus.Event;

/** Posted when the drama/ad SDK has finished starting; success tells whether it started. */
public class SdkStartEvent extends Event {
    public boolean success;

    public SdkStartEvent(boolean success) {
        this.success = success;
    }
}
