/*
 * Sets up the HTTP layer through AppInfo with the application instance, an app key from ApiConfig
 * and the YouTube Data API v3 base URL. complete() does nothing except end the call chain.
 */
package com.prirovik.freemusic;

import com.prirovik.freemusic.util.ApiConfig;
import com.prirovik.http.util.AppInfo;

public class AppInitializer {
    public static void start() {
        new AppInitializer().initHttp().complete();
    }

    private AppInitializer initHttp() {
        AppInfo.init(FreeMusicApplication.getInstance(), null, "1.84",
                ApiConfig.getAppKey(), "https://www.googleapis.com/youtube/v3/", false);
        return this;
    }

    private AppInitializer complete() {
        return this;
    }
}
