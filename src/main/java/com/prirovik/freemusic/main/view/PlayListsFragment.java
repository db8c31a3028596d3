/*
 * Shows playlists in a vertical RecyclerView with a background view the presenter toggles, plus a
 * terms-and-policy link. onActivityCreated sets up the list and adapter, then creates a
 * PlaylistPresenter from MainFactory with this view, the adapter and a key string. The presenter
 * is detached in onDestroyView, and its dialog is shown in onResume and hidden in onPause.
 */
package com.prirovik.freemusic.main.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.ExceptionReporter;
import com.prirovik.freemusic.data.api.bean.Playlist;
import com.prirovik.freemusic.main.MainFactory;
import com.prirovik.freemusic.main.presenter.PlaylistPresenter;
import com.prirovik.freemusic.main.view.adapter.PlayListsAdapter;

public class PlayListsFragment extends Fragment implements PlayListsView{

    public static PlayListsFragment newInstance() {
        return new PlayListsFragment();
    }

    private PlaylistPresenter presenter;
    private View background;
    private RecyclerView recyclerView;
    private PlayListsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_playlists_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.playLists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PlayListsAdapter();
        recyclerView.setAdapter(adapter);

        getView().findViewById(R.id.terms_and_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or starting the chooser goes to ExceptionReporter
                // instead of propagating.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://policy.example/#privacy-policy"));
                    startActivity(Intent.createChooser(intent, getString(R.string.policy_open_with)));
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        });
        background = getView().findViewById(R.id.background);

        // Created last so the background view and adapter exist before the presenter can call back
        // into them.
        presenter = MainFactory.createPlaylistPresenter(this, adapter, "playList");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach pairs with creation in onActivityCreated, once per view lifecycle.
        presenter.detach();
    }

    /**
     * Like GenresFragment, this relies on the host being MainActivity and ignores the context
     * argument.
     */
    @Override
    public void openPlaylist(Context context, Playlist list) {
        ((MainActivity) getActivity()).openPlaylistDetails(list);
    }

    @Override
    public void showBackground() {
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackground() {
        background.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on each resume and hidden on each pause, so the dialog is tied to the period the
        // fragment is in the foreground.
        presenter.showDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.hideDialog();
    }
}
