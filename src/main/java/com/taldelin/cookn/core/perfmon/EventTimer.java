package com.taldelin.cookn.core.perfmon;

/**
 * Times one event from its creation.
 */
public class EventTimer {

    private final String eventName;

    private final long startMillis;

    public EventTimer(String eventName) {
        this.eventName = eventName;
        // Wall-clock milliseconds, so elapsed values follow any change to the system clock.
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * A line naming the event and the milliseconds since this timer was created.
     */
    public String eventElapsed() {
        // Each call measures from creation, not from the previous call.
        return eventName + ": " + (System.currentTimeMillis() - startMillis) + " ms";
    }
}
