/*
 * Supplies the two main tabs to a view pager: the genres page at position 0 and the playlists page
 * at position 1. Each fragment is created by its factory when the pager asks for it.
 */
package com.prirovik.freemusic.main.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirovik.freemusic.main.view.GenresFragment;
import com.prirovik.freemusic.main.view.PlayListsFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter{
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0: return GenresFragment.newInstance();
            case 1: return PlayListsFragment.newInstance();
            default: throw new RuntimeException("Unknown");
        }
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem, where any other position throws.
        return 2;
    }
}
