/*
 * A modal yes/no dialog with two text buttons. Cancel only closes it; confirm first calls the
 * registered OnConfirmListener and then closes it. Both clicks go through this dialog's own
 * onClick, which switches on the clicked view's id.
 */
package com.prirovik.freemusic.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;

public class ConfirmDeleteDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {

        void onConfirm();
    }

    private TextView cancelButton;
    private TextView confirmButton;
    private OnConfirmListener listener;

    public ConfirmDeleteDialog(Context context) {
        super(context, R.style.PlaylistDeleteSurePlaylistDialogStyle);
        initView();
    }

    private void initView() {
        // The layout is set before the lookups below, so findViewById can find the two buttons
        // inside it.
        super.setContentView(R.layout.delete_sure_playlist_dialog);
        cancelButton = (TextView) findViewById(R.id.cancel);
        confirmButton = (TextView) findViewById(R.id.create);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // isShowing keeps dismiss from running on a dialog that is already closed.
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.create:
                // The listener is optional. Without one, confirm just closes the dialog the same
                // way cancel does.
                if (listener != null) {
                    listener.onConfirm();
                }
                if (isShowing()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
