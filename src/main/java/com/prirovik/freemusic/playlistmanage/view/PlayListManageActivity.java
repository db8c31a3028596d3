/*
 * Screen that lists a playlist's videos for bulk selection and deletion. The playlist arrives as a
 * parcelable extra set by start, and its videos are read from the runtime database. The same list
 * goes to both the adapter and the presenter, so checked flags the presenter changes appear on the
 * next redraw. Clicks on the back, select-all and delete controls go through onClick, and the
 * presenter calls back into updateSelectionUi to redraw the counter and the delete control's
 * highlight.
 */
package com.prirovik.freemusic.playlistmanage.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.base.BaseActivity;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.playlistmanage.adapter.VideoListAdapter;
import com.prirovik.freemusic.playlistmanage.presenter.PlayListManagePresenter;
import com.prirovik.freemusic.runtime.AppRuntime;
import com.prirovik.freemusic.util.widget.ScrollStateListView;

import java.util.ArrayList;

/**
 * Page for managing the videos of a playlist.
 */
public class PlayListManageActivity extends BaseActivity implements View.OnClickListener {

    private ScrollStateListView listView;
    private PlayListManagePresenter presenter;
    private VideoListAdapter adapter;

    private ImageView backButton;
    private ImageView deleteImage;
    private TextView deleteText;
    private RelativeLayout deleteSelect;
    private RelativeLayout selectAll;

    private TextView selectedCountsText;

    private ArrayList<Video> videos;
    private Playlist playlist;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlist_manage_activity);

        videos = new ArrayList<>();
        listView = (ScrollStateListView) this.findViewById(R.id.listView);
        selectedCountsText = (TextView) this.findViewById(R.id.selected_counts);
        backButton = (ImageView) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        deleteImage = (ImageView) this.findViewById(R.id.delete_image);
        deleteText = (TextView) this.findViewById(R.id.delete_text);
        deleteSelect = (RelativeLayout) this.findViewById(R.id.delete_select);
        deleteSelect.setOnClickListener(this);
        selectAll = (RelativeLayout) this.findViewById(R.id.select_all);
        selectAll.setOnClickListener(this);

        selectedCountsText.setText(this.getString(R.string.selceted_counts));
        // This key must match the one written by start.
        playlist = this.getIntent().getParcelableExtra("PLAYLIST");
        adapter = new VideoListAdapter(this);
        listView.setAdapter(adapter);

        // The cast relies on the database returning an ArrayList, because the presenter keeps the
        // list typed as one.
        videos = (ArrayList<Video>) AppRuntime.getInstance().getDatabase().getPlaylistVideos(playlist);
        adapter.setVideos(videos);

        // Created after the adapter has its videos; its constructor installs the row click
        // listener on this adapter.
        presenter = new PlayListManagePresenter(this, videos, adapter);
    }

    public static void start(Context context, Playlist playlist) {
        Intent intent = new Intent(context, PlayListManageActivity.class);
        intent.putExtra("PLAYLIST", playlist);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.select_all:
                presenter.toggleSelectAll();

                break;
            case R.id.delete_select:
                presenter.deleteSelected();
                // Redraws the rows after the presenter has removed the selected videos from the
                // database and cleared the selection.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * An empty list restores the plain delete icon, the normal text colour and the zero-selection
     * label. Otherwise the label is the count followed by a suffix string, so three selected
     * videos show "3" plus that suffix, and the delete control is highlighted.
     */
    public void updateSelectionUi(ArrayList<Video> list) {

        if (list.size() == 0) {

            deleteImage.setImageResource(R.mipmap.ic_delete_normal);
            deleteText.setTextColor(this.getResources().getColor(R.color.manage_delete));
            selectedCountsText.setText(this.getString(R.string.selceted_counts));

        } else {

            selectedCountsText.setText(list.size() + this.getString(R.string.selceted_count));
            deleteImage.setImageResource(R.mipmap.ic_delete_highlight);
            deleteText.setTextColor(this.getResources().getColor(R.color.delete_highlight_color));

        }

    }

    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    protected void onDestroy() {

        // Unchecks the selected videos before the screen goes away, so the checked flags set here
        // do not stay on the shared Video objects.
        presenter.clearSelection();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }
}
