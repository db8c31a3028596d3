/*
 * Contract for a fetch that LoaderFactory creates and AbstractListLoader starts through load().
 */
package com.prirovik.freemusic.data.loader;

public interface CancellableTask {
    void load();
}
