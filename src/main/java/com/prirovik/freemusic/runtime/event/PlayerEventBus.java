/*
 * Gives the player its own EventBus type, adding no members.
 */
package com.prirovik.freemusic.runtime.event;

import com.prirovik.events.EventBus;

public class PlayerEventBus extends EventBus {
}
