package com.prirovik.freemusic.runtime.core;

/**
 * This approach allows the notifier to automatically send out a notification when
 * a listener is added and the condition is true.
 */
public abstract class ConditionalNotifier extends ListenerRegistry<ConditionalNotifier.Listener> {
  @Override
  public void addListener(Listener listener) {
    // The listener is registered before the check, so it gets the immediate notification along
    // with every earlier listener.
    super.addListener(listener);

    if (shouldNotify()) {
      notifyListeners();
    }
  }

  protected void notifyListeners() {
    for (Listener listener : listeners) {
      listener.onChanged();
    }
  }

  protected abstract boolean shouldNotify();

  public interface Listener {
    void onChanged();
  }
}
