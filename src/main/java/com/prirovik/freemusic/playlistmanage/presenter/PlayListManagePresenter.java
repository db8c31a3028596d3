/*
 * Tracks which playlist videos are selected on the manage page. It flips each Video's checked flag
 * and keeps a parallel list of the selected ones. After each change it tells the activity to
 * refresh its counter and delete control. Row taps arrive through the adapter listener installed
 * in the constructor; select-all toggles between everything and nothing, and delete passes the
 * selection to the playlist database before resetting it.
 */
package com.prirovik.freemusic.playlistmanage.presenter;

import com.prirovik.freemusic.data.api.bean.Video;
import com.prirovik.freemusic.playlistmanage.adapter.VideoListAdapter;
import com.prirovik.freemusic.playlistmanage.view.PlayListManageActivity;
import com.prirovik.freemusic.runtime.AppRuntime;

import java.util.ArrayList;

public class PlayListManagePresenter {

    private PlayListManageActivity activity;
    private VideoListAdapter adapter;
    private ArrayList<Video> videos;
    private ArrayList<Video> selectedVideos;
    /**
     * True only after toggleSelectAll has selected everything; single taps leave it unchanged, and
     * deleteSelected resets it.
     */
    private boolean allSelected;

    public PlayListManagePresenter(PlayListManageActivity activity, ArrayList<Video> videos, VideoListAdapter adapter) {

        this.activity = activity;
        this.videos = videos;
        this.adapter = adapter;

        selectedVideos = new ArrayList<>();

        bindAdapterClicks();
    }

    private void bindAdapterClicks() {

        adapter.setOnVideoClickListener(new VideoListAdapter.OnVideoClickListener() {

            @Override
            public void onClick(final Video video, int position) {

                if (video.isChecked()) {
                    video.setChecked(false);
                    // The contains check keeps the removal harmless when the list no longer holds
                    // the video, for example after a delete has cleared it.
                    if (selectedVideos.contains(video))
                        selectedVideos.remove(video);

                } else {
                    video.setChecked(true);
                    selectedVideos.add(video);
                }

                adapter.notifyDataSetChanged();
                activity.updateSelectionUi(selectedVideos);
            }

        });

    }

    public void deleteSelected() {

        AppRuntime.getInstance().getDatabase().removeVideos(activity.getPlaylist(), selectedVideos);
        selectedVideos.clear();
        allSelected = false;

        activity.updateSelectionUi(selectedVideos);
    }

    public void toggleSelectAll() {
        if (!allSelected) {
            // Cleared first so that videos already picked by tapping are not added twice.
            selectedVideos.clear();
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setChecked(true);
                selectedVideos.add(videos.get(i));
            }

        } else {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setChecked(false);
            }
            selectedVideos.clear();

        }
        allSelected = !allSelected;
        adapter.notifyDataSetChanged();
        activity.updateSelectionUi(selectedVideos);
    }

    /**
     * Unchecks every selected video so the checked flags set on this page are reset; the selection
     * list itself is kept.
     */
    public void clearSelection() {
        if (selectedVideos.size() > 0) {
            for (int i = 0; i < selectedVideos.size(); i++) {
                selectedVideos.get(i).setChecked(false);
            }
        }
    }
}
