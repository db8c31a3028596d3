// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView library): a spinning
// loading indicator that can be shown and hidden; the platform's indeterminate ProgressBar draws it.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
