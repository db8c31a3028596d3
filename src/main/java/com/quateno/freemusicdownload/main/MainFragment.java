/*
 * Builds its five page fragments once in onCreate and registers with PlaybackService, then wires
 * the tab buttons, pager and page listener in onCreateView. A tab click turns the button's tag
 * into a page number and moves the pager; the page listener then repaints the icons, which onClick
 * also does directly when page 3 is already showing. Play state changes and the add-tracks result
 * go to the fragments list, which the adapter and these forwarders index by page number.
 */
package com.quateno.freemusicdownload.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.main.favorites.FavoritesFragment;
import com.quateno.freemusicdownload.main.genres.GenresFragment;
import com.quateno.freemusicdownload.main.playlists.PlaylistsFragment;
import com.quateno.freemusicdownload.main.recents.RecentsFragment;
import com.quateno.freemusicdownload.main.search.SearchFragment;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.customview.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab page of MainActivity: a non-swipeable pager with 0 genres, 1 search, 2 recents, 3
 * favorites or local tracks, 4 playlists, and one image button per tab. The favorites and local
 * buttons share page 3; favoritesShown tells FavoritesFragment which list to show.
 */
public class MainFragment extends Fragment implements View.OnClickListener, PlaybackService.PlaybackListener {

    /**
     * Static, so the choice outlives this fragment instance; onClick sets it before changing
     * pages, so it is current when page 3 and the icons are updated.
     */
    public static boolean favoritesShown = true;

    public List<Fragment> fragments = null;
    public CustomViewPager viewPager;
    ImageButton genresButton = null;
    ImageButton searchButton = null;
    ImageButton recentsButton = null;
    ImageButton favoritesButton = null;
    ImageButton localButton = null;
    ImageButton playlistsButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // List order is page order: indexes 0 to 4 must match the numbers in the buttons' tags and
        // the indexes used in onClick and onActivityResult.
        fragments = new ArrayList<>();
        fragments.add(new GenresFragment());
        fragments.add(new SearchFragment());
        fragments.add(new RecentsFragment());
        fragments.add(new FavoritesFragment());
        fragments.add(new PlaylistsFragment());

        // The service relays every play state change to this fragment.
        PlaybackService.mainFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        genresButton = (ImageButton) view.findViewById(R.id.genres_button);
        genresButton.setOnClickListener(this);
        searchButton = (ImageButton) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        recentsButton = (ImageButton) view.findViewById(R.id.recents_button);
        recentsButton.setOnClickListener(this);
        favoritesButton = (ImageButton) view.findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(this);
        localButton = (ImageButton) view.findViewById(R.id.local_button);
        localButton.setOnClickListener(this);
        playlistsButton = (ImageButton) view.findViewById(R.id.playlists_button);
        playlistsButton.setOnClickListener(this);

        // Pages are nested fragments, so the adapter uses the child manager.
        viewPager = (CustomViewPager) view.findViewById(R.id.main_view_pager);
        viewPager.setSlipping(false);
        // A limit of 5 with 5 pages keeps every page fragment alive once created, so switching
        // tabs never destroys one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        // getItem hands back the instances built in onCreate, so the fragments list must be filled
        // before this line; onCreate runs before onCreateView.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // Setting the item the pager already starts on does not trigger onPageSelected, so the
        // first icons are set here.
        updateTabIcons(0);
        return view;
    }

    /**
     * Width and height of one tab button and its left and bottom edge on screen; MainActivity lets
     * the favorite icon fly to the favorites button, the fourth one.
     */
    public int[] getButtonBounds() {
        // Requires onCreateView to have run, since genresButton is null before it. For a 120 px
        // high button at screen (0, 1800) the result is {width, 120, 0, 1920}.
        int[] location = new int[2];
        genresButton.getLocationOnScreen(location);
        return new int[]{genresButton.getWidth(), genresButton.getHeight(), location[0], location[1] + genresButton.getHeight()};
    }

    @Override
    public void onClick(View v) {
        // Each button's tag must be its page number as text; favorites and local both carry 3. A
        // missing tag throws NullPointerException and a non-numeric one NumberFormatException.
        int page = Integer.parseInt(v.getTag().toString());
        if (page == 3) {
            favoritesShown = v == favoritesButton;
            // Page 3 stays selected when switching between favorites and local, so it is told
            // to show the other list itself.
            if (viewPager.getCurrentItem() == 3) {
                fragments.get(3).setUserVisibleHint(true);
                // Selecting the page that is already current fires no onPageSelected, so the icons
                // for the new favorites or local choice are set here.
                updateTabIcons(3);
            }
        }
        // From any other page this move fires onPageSelected, which repaints the icons with
        // favoritesShown already set.
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the add-tracks screen started by the playlist detail page.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ((PlaylistsFragment) fragments.get(4)).detailFragment.onTracksAdded(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        // Each page fragment must implement PlaybackListener, or the cast throws
        // ClassCastException.
        for (Fragment fragment : fragments) {
            ((PlaybackService.PlaybackListener) fragment).onPlayStateChanged(state);
        }
    }

    private void updateTabIcons(int page) {
        // One button shows its on image for each page 0 to 4, page 3 choosing by favoritesShown;
        // for example page 3 with favoritesShown false lights only the local button.
        genresButton.setImageResource(page == 0 ? R.mipmap.main_genres_button_on : R.mipmap.main_genres_button);
        searchButton.setImageResource(page == 1 ? R.mipmap.main_search_button_on : R.mipmap.main_search_button);
        recentsButton.setImageResource(page == 2 ? R.mipmap.main_recents_button_on : R.mipmap.main_recents_button);
        favoritesButton.setImageResource(page == 3 && favoritesShown ? R.mipmap.main_favorites_button_on : R.mipmap.main_favorites_button);
        localButton.setImageResource(page == 3 && !favoritesShown ? R.mipmap.main_local_button_on : R.mipmap.main_local_button);
        playlistsButton.setImageResource(page == 4 ? R.mipmap.main_playlists_button_on : R.mipmap.main_playlists_button);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabIcons(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
