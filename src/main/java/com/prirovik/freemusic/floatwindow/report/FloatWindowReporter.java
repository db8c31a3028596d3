package com.prirovik.freemusic.floatwindow.report;

import com.prirovik.events.Bus;

/**
 * Event posted on the app's Bus each time the float window opens big, so screens can react (the
 * search screen hides its keyboard).
 */
public class FloatWindowReporter {

    public void report() {
        Bus.post(this);
    }
}
