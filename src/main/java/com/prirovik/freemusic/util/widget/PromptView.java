/*
 * A frame layout that inflates one status layout and switches among three panels: a progress
 * indicator, a network-error panel with a reload area, and an empty-state message. Each show
 * method makes its own panel visible and hides the other two, so after any of these calls at most
 * one panel is showing. What is visible before the first call depends on the inflated layout. Taps
 * on the reload area are passed to a ReloadClickListener set by the owner.
 */
package com.prirovik.freemusic.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;

public class PromptView extends FrameLayout{

    private RelativeLayout progressLayout;
    private RelativeLayout networkErrorLayout;
    private LinearLayout reloadLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    private ReloadClickListener reloadListener;

    public PromptView(Context context) {
        super(context);

        // Both constructors go through initViews, so every view field is assigned before any show
        // method can run.
        initViews();
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout as children of this view, so the findViewById lookups below
        // search inside it.
        inflate(getContext(), R.layout.prompt_layout, this);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        networkErrorLayout = (RelativeLayout) findViewById(R.id.network_error_layout);
        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout);
        reloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set or replaced after
                // inflation; with none set, taps do nothing.
                if (reloadListener != null) {
                    reloadListener.onClick();
                }
            }
        });
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);

    }

    public void showProgress(){
        progressLayout.setVisibility(VISIBLE);
        networkErrorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
    }

    public void showNetworkError() {
        networkErrorLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
    }

    public void showEmpty() {
        emptyLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        networkErrorLayout.setVisibility(GONE);
    }

    /**
     * This only changes the text; the empty panel still needs showEmpty to become visible.
     */
    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setOnReloadClickListener(ReloadClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface ReloadClickListener {
        void onClick();
    }
}
