/*
 * Hosts the main screen. onCreate adds a TubeMainFragment to the content container, then shows the
 * lock-screen dialog and, depending on a preference, the rating dialog. Other screens open
 * playlist details and search through its public methods, and static helpers build intents that
 * start it. Back presses finish the activity once no back-stack entries remain.
 */
package com.prirovik.freemusic.main.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.base.BaseActivity;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.TubeMainFragment;
import com.prirovik.freemusic.persistence.AppPreferences;
import com.prirovik.freemusic.playdetails.view.PlayDetailsActivity;
import com.prirovik.freemusic.search.view.SearchActivity;
import com.prirovik.freemusic.util.widget.LockScreenDialog;
import com.prirovik.freemusic.util.widget.RatingDialog;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public class MainActivity extends BaseActivity{

    private TubeMainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_youtube);

        mainFragment = TubeMainFragment.newInstance();

        addFragment(R.id.content, mainFragment, "MainContent");

        // The preference is read once here, so changing it while the activity is open does not
        // affect this decision.
        BooleanPrefField lockPref = new AppPreferences(this).getLockOnPlaying();
        // The lock dialog is shown every time; the rating dialog only when lockPref.get() returns
        // true.
        LockScreenDialog.show(this);
        if (lockPref.get()) RatingDialog.showIfDue(this);
    }

    public void openPlaylistDetails(Playlist playlist) {
        PlayDetailsActivity.launch(this, playlist);
    }

    public void openSearch() {
        SearchActivity.start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Deliberately does not save any instance state.
    }

    @Override
    public void onBackPressed() {
        // super runs first so any back-stack pop happens before the count is checked.
        super.onBackPressed();
        finishIfNeeded();
    }

    /**
     * The fragments are added without a back stack, so once back has nothing left to pop the
     * screen closes.
     */
    private void finishIfNeeded() {
        // isFinishing avoids a second finish() when super.onBackPressed has already finished the
        // activity.
        if (!isFinishing() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static Intent createWidgetIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The extra marks launches from the widget; unlike startMain, this intent sets no flags.
        intent.putExtra(":From", ":Widget");
        return intent;
    }

    public static void startMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from a non-activity context such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
