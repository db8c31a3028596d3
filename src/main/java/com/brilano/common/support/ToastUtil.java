/*
 * Shows centered toasts and a custom no-network toast, and finds the view for a list position. The
 * short and long toasts swallow any exception from creating or showing them, while the no-network
 * toast lets exceptions propagate.
 */
package com.brilano.common.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quateno.freemusicdownload.R;

public class ToastUtil {
    public static void showShortToast(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {

        }
    }

    public static void showLongToast(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {

        }
    }

    @SuppressLint("InflateParams")
    public static void showNoNetworkToast(Context context) {
        Toast toast = new Toast(context);
        View v = LayoutInflater.from(context).inflate(R.layout.toast_no_network, null, false);

        toast.setView(v);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setView(v);

        toast.show();
    }

    /**
     * Returns the on-screen child when the position is visible; otherwise asks the adapter for a
     * fresh, unattached view. E.g. first visible 10 with 5 children covers 10 to 14: position 12
     * gives child 2, position 20 builds a new view.
     */
    public static View getListItemView(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        View view;
        if (position < firstListItemPosition || position > lastListItemPosition ) {
            view = listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            view = listView.getChildAt(childIndex);
        }

        return view;
    }
}
