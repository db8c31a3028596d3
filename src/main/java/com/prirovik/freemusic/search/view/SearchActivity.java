/*
 * Hosts the search screen: onCreate inflates the activity layout and adds a SearchFragment to its
 * content container, and start opens the activity from a Context.
 */
package com.prirovik.freemusic.search.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        addFragment(R.id.content, new SearchFragment(), "TAG_SEARCH_FRAGMENT");
    }

    /**
     * Uses a plain explicit intent with no extra flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
