package com.prirovik.freemusic.floatwindow.position;

/**
 * Where a request to show the float window comes from; FloatWindowManager.show places the small
 * window at the given screen location unless it is DEFAULT (a re-show that keeps the window where it
 * is).
 */
public class PopupPosition {
    public static final int DEFAULT = 0;
    public static final int ITEM = 1;
    public static final int FROM_PLAY_ALL = 2;
    public static final int FROM_VIDEO = 3;
}
