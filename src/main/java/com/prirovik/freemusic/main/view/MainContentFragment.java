/*
 * Builds the main tabbed screen from a ViewPager backed by MainPagerAdapter, a MainIndicator tied
 * to that pager, and search and settings buttons. Titles come from a TitleSource that MainFactory
 * builds around the pager adapter. They are pushed to the indicator once, when the activity is
 * created. Search is delegated to the host MainActivity, and settings open SettingActivity.
 */
package com.prirovik.freemusic.main.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.presenter.TitleSource;
import com.prirovik.freemusic.main.view.adapter.MainPagerAdapter;
import com.prirovik.freemusic.main.widget.MainIndicator;
import com.prirovik.freemusic.setting.SettingActivity;

public class MainContentFragment extends Fragment {

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TitleSource presenter;
    private MainIndicator indicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_content_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);


        // Created after the adapter is attached so the title source wraps the same adapter the
        // pager shows.
        presenter = MainFactory.createTitleSource(pagerAdapter);

        indicator = (MainIndicator) getView().findViewById(R.id.indicator);
        // The indicator is linked to the pager before titles are set on it.
        indicator.setupWithViewPager(viewPager, 0);
        // Titles are read once, so later changes in the title source do not reach the indicator
        // unless this runs again.
        indicator.setTabItemTitles(presenter.getTitles());
        // The click handler casts the host to MainActivity, so this fragment works only inside
        // that activity.
        getView().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openSearch();
            }
        });

        getView().findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.launch(getContext());
            }
        });
    }
}
