/*
 * Starts itself through launch(), which puts the playlist in the intent. On creation it reads that
 * extra back and adds a details fragment built for it into the content container.
 */
package com.prirovik.freemusic.playdetails.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.base.BaseActivity;
import com.prirovik.freemusic.data.api.bean.Playlist;

/**
 * Hosts the play-details fragment of the playlist given in the "PLAYLIST" extra.
 */
public class PlayDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_details);

        // The key must match the one launch() writes; if the extra is missing, the fragment
        // receives null.
        Playlist playlist = getIntent().getParcelableExtra("PLAYLIST");
        addFragment(R.id.content, PlayDetailsFragment.newInstance(playlist), "PlayDetails");
    }

    /**
     * Use this rather than building the intent by hand, so the extra key stays in step with
     * onCreate.
     */
    public static void launch(Context context, Playlist playlist) {
        Intent intent = new Intent(context, PlayDetailsActivity.class);
        intent.putExtra("PLAYLIST", playlist);
        context.startActivity(intent);
    }
}
