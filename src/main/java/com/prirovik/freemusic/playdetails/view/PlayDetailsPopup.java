/*
 * Inflates the action menu layout into a focusable popup and routes each tapped item to one method
 * of a PlayDetailsListener. Dismissal is passed on to the listener as well. Callers choose which
 * of like, share and delete show, then set a listener and show the popup. With no listener set,
 * taps do nothing and the menu stays open.
 */
package com.prirovik.freemusic.playdetails.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quateno.freemusicdownload.R;

/**
 * Action menu for one video: play, play next, add to playlist, like, share and delete. Delete is
 * hidden until a caller shows it; every tap goes to the listener.
 */
public class PlayDetailsPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Held so their visibility can be changed after construction.
     */
    private View likeView;
    private View shareView;
    private View deleteView;
    /**
     * May be null; onClick and the dismiss handler both check it.
     */
    private PlayDetailsListener listener;

    public PlayDetailsPopup(Context context) {
        // Inflated with no parent because a popup has none; full width, as tall as its content,
        // and focusable.
        super(LayoutInflater.from(context).inflate(R.layout.play_details_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.popup_play).setOnClickListener(this);
        view.findViewById(R.id.popup_play_next).setOnClickListener(this);
        view.findViewById(R.id.popup_add_to_playlist).setOnClickListener(this);
        likeView = view.findViewById(R.id.popup_like);
        likeView.setOnClickListener(this);
        shareView = view.findViewById(R.id.popup_share);
        shareView.setOnClickListener(this);
        deleteView = view.findViewById(R.id.popup_delete);
        deleteView.setOnClickListener(this);
        // A background lets a touch outside the menu close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Every way of closing, including a tap outside, reaches the listener's onDismiss.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(PlayDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLikeVisibility(int visibility) {
        likeView.setVisibility(visibility);
    }

    public void setShareVisibility(int visibility) {
        shareView.setVisibility(visibility);
    }

    public void setDeleteVisibility(int visibility) {
        deleteView.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until a listener is set; the popup does not close itself on a tap.
        if (listener == null) {
            return;
        }
        // Each item id maps to exactly one listener method; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.popup_play:
                listener.onPlayClicked();
                break;
            case R.id.popup_play_next:
                listener.onPlayNextClicked();
                break;
            case R.id.popup_add_to_playlist:
                listener.onAddToPlaylistClicked();
                break;
            case R.id.popup_like:
                listener.onLikeClicked();
                break;
            case R.id.popup_share:
                listener.onShareClicked();
                break;
            case R.id.popup_delete:
                listener.onDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Callers override the actions they offer; the others do nothing.
     */
    public static class PlayDetailsListener {
        /**
         * A class with empty bodies rather than an interface, so an anonymous subclass overrides
         * only what it needs.
         */
        public void onPlayClicked() {
        }

        public void onPlayNextClicked() {
        }

        public void onAddToPlaylistClicked() {
        }

        public void onLikeClicked() {
        }

        public void onShareClicked() {
        }

        public void onDelete() {
        }

        /**
         * Called from the popup's own dismiss listener, whatever closed it.
         */
        public void onDismiss() {
        }
    }
}
