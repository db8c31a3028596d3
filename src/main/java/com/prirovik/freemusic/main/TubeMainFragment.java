/*
 * Hosts a five-page tab screen. onCreateView wires six image buttons as tab selectors, then
 * setupPages builds the page fragments in a fixed order and attaches them to the CustomViewPager
 * through a child-fragment adapter. Tapping a button moves the pager to the index held in the
 * button's tag, and each page change goes through TabPageChangeListener to updateTabIcons, which
 * lights the matching button. The page order in setupPages, the cases in updateTabIcons, the
 * button tags and the index used in onActivityResult all rely on the same numbering and must
 * change together.
 */
package com.prirovik.freemusic.main;

import android.annotation.SuppressLint;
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
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.view.PlayListsFragment;
import com.prirovik.freemusic.playdetails.view.PlayDetailsFragment;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.search.view.SearchFragment;
import com.brilano.common.customview.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TubeMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Pages by tab index: 0 trending playlist, 1 search, 2 the playlist stored under
     * PLAY_HISTORY_PLAYLIST_ID, 3 the one under MY_FAVORITE_PLAYLIST_ID, 4 the playlists list. The
     * list is rebuilt on every setupPages call.
     */
    public List<Fragment> pages = null;
    public CustomViewPager viewPager;
    ImageButton genresButton = null;
    ImageButton searchButton = null;
    ImageButton recentsButton = null;
    ImageButton favoritesButton = null;
    ImageButton localButton = null;
    ImageButton playlistsButton = null;
    View contentView = null;

    private FragmentManager childManager = null;
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewgroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_main_tube, viewgroup, false);
        genresButton = (ImageButton) view.findViewById(R.id.genres_button);
        genresButton.setOnClickListener(this);
        searchButton = (ImageButton) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        recentsButton = (ImageButton) view.findViewById(R.id.recents_button);
        recentsButton.setOnClickListener(this);
        localButton = (ImageButton) view.findViewById(R.id.local_button);
        localButton.setOnClickListener(this);
        favoritesButton = (ImageButton) view.findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(this);
        playlistsButton = (ImageButton) view.findViewById(R.id.playlists_button);
        playlistsButton.setOnClickListener(this);
        // The local button is hidden, yet updateTabIcons still sets its icons and lights it
        // together with favorites at index 3, since no page of its own exists.
        localButton.setVisibility(View.GONE);
        favoritesButton.setVisibility(View.VISIBLE);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        // This must come after every button lookup, because setupPages ends with updateTabIcons,
        // which uses all six buttons.
        setupPages();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void setupPages() {
        currentPage = 0;
        pages = new ArrayList<>();
        // The first page comes from a Playlist built here with a fixed id, no items and an empty
        // preview, not from one loaded from the database.
        Playlist trendingPlaylist = new Playlist();
        trendingPlaylist.setId("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI");
        trendingPlaylist.setTitle(getString(R.string.trending_playlist_title));
        trendingPlaylist.setItemCount(0);
        trendingPlaylist.setPreview("");
        pages.add(PlayDetailsFragment.newInstance(trendingPlaylist));
        pages.add(SearchFragment.newInstance());
        pages.add(PlayDetailsFragment.newInstance(AppRuntime.getInstance().getDatabase().findPlaylist("PLAY_HISTORY_PLAYLIST_ID")));
        pages.add(PlayDetailsFragment.newInstance(AppRuntime.getInstance().getDatabase().findPlaylist("MY_FAVORITE_PLAYLIST_ID")));
        pages.add(PlayListsFragment.newInstance());

        // Pages are nested inside this fragment, so they go through its child fragment manager,
        // which the adapter needs before setAdapter.
        childManager = getChildFragmentManager();
        viewPager.setSlipping(false);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        viewPager.setAdapter(new TabPagerAdapter(childManager));

        viewPager.setCurrentItem(currentPage);
        // The icons are set directly here rather than left to the page listener, so the first tab
        // is lit as soon as the view exists.
        updateTabIcons(currentPage);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. Request code 2 is the only code routed, to index 4,
        // the PlayListsFragment, and all other codes are dropped.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 2:
                    // forwarded to the playlists page
                    pages.get(4).onActivityResult(requestCode, resultCode, data);

                    break;
            }

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_prompt_view:
                break;

            default:
                // tab buttons carry their page index as tag
                currentPage = Integer.parseInt(v.getTag().toString());
                viewPager.setCurrentItem(currentPage);
                break;

        }

    }

    /**
     * Resets all six buttons to their off icons first and then swaps in the on icon for the given
     * index, so only that tab's icons stay lit. An index outside 0 to 4 leaves every button off.
     */
    public void updateTabIcons(int currentItem) {
        genresButton.setImageResource(R.mipmap.main_genres_button);
        searchButton.setImageResource(R.mipmap.main_search_button);
        recentsButton.setImageResource(R.mipmap.main_recents_button);
        favoritesButton.setImageResource(R.mipmap.main_favorites_button);
        localButton.setImageResource(R.mipmap.main_local_button);
        playlistsButton.setImageResource(R.mipmap.main_playlists_button);
        switch (currentItem) {
            case 0:
                genresButton.setImageResource((R.mipmap.main_genres_button_on));
                break;
            case 1:
                searchButton.setImageResource(R.mipmap.main_search_button_on_youtube);
                break;
            case 2:
                recentsButton.setImageResource(R.mipmap.main_recents_button_on_youtube);
                break;
            case 3:
                favoritesButton.setImageResource((R.mipmap.main_favorites_button_on));
                localButton.setImageResource(R.mipmap.main_local_button_on);
                break;
            case 4:
                playlistsButton.setImageResource((R.mipmap.main_playlists_button_on_youtube));
                break;
            default:
                break;
        }
    }


    /**
     * Serves the prebuilt pages list instead of creating fragments in getItem, so the pager's
     * count and contents follow that list.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager treat every item as changed when notifyDataSetChanged
            // is called, so it drops and re-adds the pages instead of keeping them in place.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
            updateTabIcons(position);


        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    public static TubeMainFragment newInstance() {
        return new TubeMainFragment();
    }
}
