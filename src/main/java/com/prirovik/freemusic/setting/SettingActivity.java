/*
 * Shows a settings screen with one checkbox image bound to the boolean "lock" in the private
 * "setting" preferences. onCreate loads the layout, opens the preferences and an editor kept for
 * the activity's life, and draws the checkbox from the stored value. It then attaches one shared
 * click listener to the checkbox, back and done views.
 */
package com.prirovik.freemusic.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.quateno.freemusicdownload.R;
import com.prirovik.freemusic.base.BaseActivity;

public class SettingActivity extends BaseActivity {
    private ImageView checkBox;
    private ImageView backButton;
    private ImageView doneButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        checkBox = (ImageView) findViewById(R.id.check_box);
        backButton = (ImageView) findViewById(R.id.back);
        doneButton = (ImageView) findViewById(R.id.done);

        preferences = getSharedPreferences("setting", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Drawn before the listeners are attached, so the first frame already matches the stored
        // value. A missing key counts as true and shows the selected image.
        updateCheckBoxImage();

        checkBox.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.check_box:
                    // Reads with the same default of true, so the first tap on a fresh install
                    // stores false.
                    boolean lockVideo = preferences.getBoolean("lock", true);
                    preferencesEditor.putBoolean("lock", !lockVideo);
                    // commit writes synchronously, so updateCheckBoxImage below reads the new
                    // value.
                    preferencesEditor.commit();
                    updateCheckBoxImage();
                    break;

                // Back and done only close the screen; each toggle is already saved when it is
                // tapped.
                case R.id.back:
                    finish();
                    break;

                case R.id.done:
                    finish();
                    break;
            }
        }
    };

    private void updateCheckBoxImage() {
        boolean lockVideo = preferences.getBoolean("lock", true);

        if (lockVideo) {
            checkBox.setImageResource(R.mipmap.ic_checkbox_select);
        } else {
            checkBox.setImageResource(R.mipmap.ic_checkbox_none);
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
