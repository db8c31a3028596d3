/*
 * Returns the stored sound client ID, falling back to defaultClientId when it is null or empty, as
 * before any save.
 */
package com.brilano.common.support;

import android.content.Context;
import android.text.TextUtils;

public class ClientIdProvider {
    public static String defaultClientId = "YOUR_CLIENT_ID";
    public static String getClientId(Context context) {
        String id = AppSettings.getInstance(context).getSoundClientId();
        if (TextUtils.isEmpty(id)) {
            id = defaultClientId;
        }
        return id;
    }
}
