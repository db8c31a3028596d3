/*
 * A small popup with a single delete row. Tapping it calls the registered OnDeleteListener and
 * then closes the popup. setPosition places the window by its top-left corner.
 */
package com.prirovik.freemusic.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.util.DensityUtil;
import com.prirovik.freemusic.util.ScreenUtil;

public class PlaylistDeleteDialog extends Dialog implements View.OnClickListener {

    public interface OnDeleteListener {
        void onDelete();
    }

    private LinearLayout deleteButton;
    private OnDeleteListener listener;

    public PlaylistDeleteDialog(@NonNull Context context) {
        super(context, R.style.PlaylistDeleteDialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.playlist_delete_dialog);
        deleteButton = (LinearLayout) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
    }

    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        // Only y comes from the caller. x is fixed so the window's left edge sits 178 dp in from
        // the screen's right edge. For example, 1080 - 534 = 546 px when dpToPx(178) gives 534.
        wlp.x = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(178);
        // The status bar height is subtracted from y. For example, y = 800 with a 72 px status bar
        // gives 728.
        wlp.y = y - ScreenUtil.getStatusBarHeight();
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // The listener runs before dismiss, so the dialog is still showing when it is
                // called.
                if (listener != null) {
                    listener.onDelete();
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }
}
