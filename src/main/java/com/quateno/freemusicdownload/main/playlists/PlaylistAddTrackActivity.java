/*
 * Lets the user pick tracks from three tabbed lists (favourites, recently played and tracks loaded
 * by LocalTrackLoader) and add them to the playlist whose id and title arrive as intent extras.
 * onResume opens the stores and calls reloadTracks, which fetches all three lists on a background
 * thread and posts message 1 so the handler fills the adapters on the main thread. Each adapter is
 * handed the activity's selectedTrackIds list, and the done button writes whatever ids that list
 * holds to the playlist store before finishing with RESULT_OK. The two sort buttons change
 * sortOrder, which only affects the favourites query and the sort icons.
 */
package com.quateno.freemusicdownload.main.playlists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.media.LocalTrackLoader;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.persistence.TrackDao;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddTrackActivity extends Activity {
    TextView subTitleView = null;
    TextView topBarTitleView = null;

    //pat = playlist add track
    RelativeLayout recentsLayout = null;
    RelativeLayout favoritesLayout = null;
    RelativeLayout localLayout = null;
    ListView recentsListView = null;
    ListView favoritesListView = null;
    ListView localListView = null;
    AddTrackAdapter recentsAdapter = null;
    AddTrackAdapter favoritesAdapter = null;
    AddTrackAdapter localAdapter = null;
    ImageButton sortDateButton = null;
    ImageButton sortNameButton = null;

    ImageButton recentsButton = null;
    ImageButton favoritesButton = null;
    ImageButton localButton = null;
    ImageButton backButton = null;
    ImageButton doneButton = null;

    /**
     * Passed to all three adapters in the handler and read by the done button; nothing in this
     * activity clears it, so a reload or sort change does not reset it.
     */
    List<String> selectedTrackIds=new ArrayList<String>();

    /**
     * These three lists stay null until the first background load assigns them; the handler skips
     * null lists and the done button skips a null localTracks.
     */
    List<Track> favoriteTracks=null;
    List<Track> recentTracks=null;
    List<Track> localTracks=null;

    String playlistId=null;
    String playlistTitle=null;

    /**
     * Only the favourites query and the sort icons depend on this; the recent and local lists load
     * the same way in every order. The date button toggles 0 and 1, the name button toggles 2 and
     * 3.
     */
    int sortOrder=0; //0:date down, 1:date up, 2:name up, 3:name down

    //databases
    TrackDao trackDatabase=null;
    PlaylistDao playlistStore=null;
    LocalTrackLoader localTrackLoader=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws when the
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playlist_add_track);

        topBarTitleView=(TextView)findViewById(R.id.top_bar_title);
        // The screen opens on the favourites tab, matching the favourites button being set to its
        // "on" icon below.
        topBarTitleView.setText(getResources().getString(R.string.pat_favorites_title));
        subTitleView=(TextView)findViewById(R.id.pat_sub_title);

        recentsLayout=(RelativeLayout)findViewById(R.id.pat_recents_layout);
        favoritesLayout=(RelativeLayout)findViewById(R.id.pat_favorites_layout);
        localLayout=(RelativeLayout)findViewById(R.id.pat_local_layout);

        //add list view
        favoritesListView=(ListView)findViewById(R.id.pat_favorites_list_view);
        // Adapters start empty; the handler gives them data after each background load.
        favoritesAdapter=new AddTrackAdapter(this);
        favoritesListView.setAdapter(favoritesAdapter);
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position in this tab's own list, so each tab toggles through its
                // own adapter.
                favoritesAdapter.toggleSelection(i);
            }
        });


        recentsListView=(ListView)findViewById(R.id.pat_recents_list_view);
        recentsAdapter=new AddTrackAdapter(this);
        recentsListView.setAdapter(recentsAdapter);
        recentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                recentsAdapter.toggleSelection(i);
            }
        });

        localListView=(ListView)findViewById(R.id.pat_local_list_view);
        localAdapter=new AddTrackAdapter(this);
        localListView.setAdapter(localAdapter);
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                localAdapter.toggleSelection(i);
            }
        });

        //sort date button
        sortDateButton = (ImageButton)findViewById(R.id.pat_sort_date_button);
        sortDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coming from a name order, for example sortOrder 2, the first date press gives 0
                // (date down) and the next gives 1.
                if (sortOrder == 0) sortOrder = 1;
                else sortOrder = 0;
                // reloadTracks refetches all three lists, not just favourites, and the handler
                // then refreshes both sort icons.
                reloadTracks();
            }
        });
        sortNameButton = (ImageButton)findViewById(R.id.pat_sort_name_button);
        sortNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than 2 goes to 2, so from a date order the first name press
                // gives 2 (name up) and the next gives 3.
                if (sortOrder == 2) sortOrder = 3;
                else sortOrder = 2;
                reloadTracks();
            }
        });

        //set tab select buttons
        favoritesButton = (ImageButton)findViewById(R.id.pat_favorites_button);
        favoritesButton.setImageResource(R.mipmap.main_favorites_button_on);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideAllTabs hides every tab and sets every button to its off icon, so only the
                // tab chosen here ends up visible and lit.
                hideAllTabs();
                favoritesLayout.setVisibility(View.VISIBLE);
                topBarTitleView.setText(getResources().getString(R.string.pat_favorites_title));
                favoritesButton.setImageResource(R.mipmap.main_favorites_button_on);
            }
        });
        recentsButton = (ImageButton)findViewById(R.id.pat_recents_button);
        recentsButton.setImageResource(R.mipmap.main_recents_button);
        recentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllTabs();
                recentsLayout.setVisibility(View.VISIBLE);
                topBarTitleView.setText(getResources().getString(R.string.pat_recent_title));
                recentsButton.setImageResource(R.mipmap.main_recents_button_on);
            }
        });
        localButton = (ImageButton)findViewById(R.id.pat_local_button);
        localButton.setImageResource(R.mipmap.main_local_button);
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllTabs();
                localLayout.setVisibility(View.VISIBLE);
                topBarTitleView.setText(getResources().getString(R.string.pat_local_title));
                localButton.setImageResource(R.mipmap.main_local_button_on);
            }
        });

        //back button
        backButton = (ImageButton)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //done button
        doneButton = (ImageButton)findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras=new Bundle();

                // Every selected id is added here, whichever tab it was picked in; the local
                // tracks among them are then passed again as full Track objects.
                playlistStore.addTracksToPlaylist(selectedTrackIds,playlistId);
                // Local tracks are not stored until played or kept, so the picked ones are stored
                // with their link; otherwise they would be added but never shown.
                List<Track> selectedLocalTracks=new ArrayList<Track>();
                if (localTracks!=null) {
                    for (Track track : localTracks) {
                        // Matching is by id, so only local tracks whose ids are in the shared
                        // selection are picked.
                        if (selectedTrackIds.contains(track.id)) selectedLocalTracks.add(track);
                    }
                }
                playlistStore.insertTracksIntoPlaylist(selectedLocalTracks,playlistId);

                // The result carries only this intentName marker and no track data, so whoever
                // receives it has to reread the playlist from the store.
                extras.putString("intentName","PlaylistAddTrackActivity.ADD_TRACK");
                Intent resultIntent=new Intent();
                resultIntent.putExtras(extras);
                setResult(RESULT_OK,resultIntent);
                finish();
            }
        });
    }

    /**
     * Besides hiding the tabs, it tells every adapter to redraw so a tab shown again reflects
     * selections made while another tab was visible.
     */
    private void hideAllTabs() {
        recentsLayout.setVisibility(View.INVISIBLE);
        favoritesLayout.setVisibility(View.INVISIBLE);
        localLayout.setVisibility(View.INVISIBLE);

        recentsAdapter.notifyDataSetChanged();
        favoritesAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();

        recentsButton.setImageResource(R.mipmap.main_recents_button);
        favoritesButton.setImageResource(R.mipmap.main_favorites_button);
        localButton.setImageResource(R.mipmap.main_local_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stores are rebuilt on every resume because onPause closes trackDatabase.
        trackDatabase =new TrackDao(this);
        playlistStore=new PlaylistDao(this);
        localTrackLoader=new LocalTrackLoader(this);

        Intent intent=getIntent();
        playlistId=intent.getStringExtra("playlistId");
        playlistTitle=intent.getStringExtra("playlistTitle");

        // Without a non-empty playlist id nothing is loaded and every list stays empty.
        if((playlistId!=null) && !("".equals(playlistId))) {
            //make sub title
            subTitleView.setText(getResources().getString(R.string.pat_sub_title)+"\""+playlistTitle+"\"");

            //Load data
            reloadTracks();
        }
    }

    private Thread loadThread=null;
    /**
     * Interrupting only sets the old thread's interrupt flag; nothing in run() checks it, so an
     * earlier load can still finish and post its own message.
     */
    public void reloadTracks() {
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread=null;
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The recently played list keeps the store's order, newest first.
                recentTracks=trackDatabase.getRecentlyPlayed();

                // For example, sortOrder 3 calls getFavoritesByTitle(true) and sortOrder 0 calls
                // getFavorites(true).
                switch(sortOrder) {
                    case 0: favoriteTracks=trackDatabase.getFavorites(true); break;
                    case 1: favoriteTracks=trackDatabase.getFavorites(false); break;
                    case 2: favoriteTracks=trackDatabase.getFavoritesByTitle(false); break;
                    case 3: favoriteTracks=trackDatabase.getFavoritesByTitle(true); break;
                }

                localTracks=localTrackLoader.loadTracks(false);

                // what = 1 is the only code the handler acts on.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        loadThread.start();
    }
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views that the loader thread must not.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                // A list that came back null leaves that adapter with its previous contents.
                if (recentTracks!=null) {
                    recentsAdapter.setTracks(recentTracks);
                    recentsAdapter.setSelectedTrackIds(selectedTrackIds);
                    recentsAdapter.notifyDataSetChanged();
                }
                if (favoriteTracks!=null) {
                    favoritesAdapter.setTracks(favoriteTracks);
                    favoritesAdapter.setSelectedTrackIds(selectedTrackIds);
                    favoritesAdapter.notifyDataSetChanged();
                }
                if (localTracks!=null) {
                    localAdapter.setTracks(localTracks);
                    localAdapter.setSelectedTrackIds(selectedTrackIds);
                    localAdapter.notifyDataSetChanged();
                }
                // Exactly one button shows a direction; for example, sortOrder 2 shows the date
                // icon in its default state and the name icon pointing up.
                switch(sortOrder) {
                    case 0:
                        sortDateButton.setImageResource(R.mipmap.button_order_date_down);
                        sortNameButton.setImageResource(R.mipmap.button_order_name_default);
                        break;
                    case 1:
                        sortDateButton.setImageResource(R.mipmap.button_order_date_up);
                        sortNameButton.setImageResource(R.mipmap.button_order_name_default);
                        break;
                    case 2:
                        sortDateButton.setImageResource(R.mipmap.button_order_date_default);
                        sortNameButton.setImageResource(R.mipmap.button_order_name_up);
                        break;
                    case 3:
                        sortDateButton.setImageResource(R.mipmap.button_order_date_default);
                        sortNameButton.setImageResource(R.mipmap.button_order_name_down);
                        break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // The track store is closed here and reopened in onResume.
        trackDatabase.close();
        super.onPause();
    }
}
