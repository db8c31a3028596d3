package com.prirovik.events;

/**
 * The app's event bus: greenrobot EventBus 2, whose subscribers receive events in their
 * onEvent / onEventMainThread methods.
 */
public class EventBus extends de.greenrobot.event.EventBus {
}
