/*
 * Supplies an ordered list of title strings to its callers.
 */
package com.prirovik.freemusic.main.presenter;

import java.util.List;

public interface TitleSource {
    List<String> getTitles();
}
