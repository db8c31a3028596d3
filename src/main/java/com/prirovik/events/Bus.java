package com.prirovik.events;

/**
 * The process-wide bus that screens register with and that events are posted on.
 */
public final class Bus {
    private static final EventBus bus = new EventBus();

    private Bus() {
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
