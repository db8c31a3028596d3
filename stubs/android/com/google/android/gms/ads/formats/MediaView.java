// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.formats.MediaView:
// the frame a native ad's image or video goes into; with no ad ever filled it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
