/*
 * Shows the policy dialog whenever a broadcast reaches this receiver, without reading the intent's
 * contents.
 */
package com.prirovik.freemusic.policy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirovik.freemusic.util.widget.PolicyDialog;

public class DialogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PolicyDialog.show();
    }
}
