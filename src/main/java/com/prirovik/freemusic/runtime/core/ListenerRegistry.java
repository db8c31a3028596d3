package com.prirovik.freemusic.runtime.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for notifiers that keep listeners in insertion order; duplicates are allowed, so a listener
 * added twice is called twice.
 */
public abstract class ListenerRegistry<T> {
  protected List<T> listeners;

  public ListenerRegistry() {
    listeners = new ArrayList<>();
  }

  /**
   * Add a listener
   *
   * @param t The listener
   */
  public void addListener(T t) {
    listeners.add(t);
  }

  /**
   * Remove a listener from the list
   *
   * @param t The listener
   */
  public void removeListener(T t) {
    listeners.remove(t);
  }
}
