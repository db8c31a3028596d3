/*
 * Contract for supplying an ordered list of category title strings.
 */
package com.prirovik.freemusic.main.model;

import java.util.List;

public interface CategoryTitleProvider {

    List<String> getTitles();
}
