/*
 * Handler that holds its listener only through a weak reference and passes each message to it.
 * Once the listener has been collected, messages are dropped silently.
 */
package com.prirovik.zenutilis;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {

    public interface MessageListener {
        void onMessage(Message msg);
    }

    private WeakReference<T> callbackRef;

    public WeakHandler(T listener) {
        callbackRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        final MessageListener listener = callbackRef.get();
        if(listener != null) {
            listener.onMessage(msg);
        }
    }
}
