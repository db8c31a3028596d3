/*
 * A dialog for typing a new playlist name. The create button passes the typed text to
 * OnPlaylistCreateListener but leaves the dialog open. Every close goes through the overridden
 * dismiss, which hides the soft keyboard and then tells the listener. show opens the keyboard on
 * the text field after a short delay. updatePosition can pin the window near the top of the
 * screen, centred across it.
 */
package com.prirovik.freemusic.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.util.BackgroundThreadHelper;
import com.prirovik.freemusic.util.DensityUtil;
import com.prirovik.freemusic.util.KeyboardUtil;
import com.prirovik.freemusic.util.ScreenUtil;

public class CreateNewPlayListDialog extends Dialog implements View.OnClickListener {

    public interface OnPlaylistCreateListener {

        void onPlaylistCreated(String name);

        void onDismiss();
    }

    private TextView cancelButton;
    private TextView createButton;
    private EditText contentEdit;
    protected OnPlaylistCreateListener listener;

    public CreateNewPlayListDialog(Context context) {
        super(context, R.style.CreateNewPlaylistDialogStyle);
        initView();
    }

    private void initView() {
        super.setContentView(R.layout.create_new_playlist_dialog);
        contentEdit = (EditText) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.cancel);
        createButton = (TextView) findViewById(R.id.create);
        cancelButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.create:
                if (listener != null) {
                    // String.valueOf turns the field's Editable into plain text. The dialog stays
                    // open here, so closing it after a create is left to the listener or the
                    // cancel button.
                    listener.onPlaylistCreated(String.valueOf(contentEdit.getText()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is not requested inside show itself. The request is posted to the main
        // handler and runs 100 ms after the dialog is shown.
        BackgroundThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(contentEdit);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away. onDismiss then fires on every call
        // to this method, including the one the cancel button makes.
        hideKeyboard();
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setOnCreateListener(OnPlaylistCreateListener listener) {
        this.listener = listener;
    }

    public void showKeyboard() {
        KeyboardUtil.showKeyboard(contentEdit);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(contentEdit);
    }

    public void updatePosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        // This centres a window that is 312 dp wide. For example, on a 1080 px screen where
        // dpToPx(312) gives 936 px, x = (1080 - 936) / 2 = 72 px. The window's top sits 50 dp
        // below the top of the screen.
        wlp.x = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(312)) / 2;
        wlp.y = DensityUtil.dpToPx(50);
        window.setAttributes(wlp);
    }
}
