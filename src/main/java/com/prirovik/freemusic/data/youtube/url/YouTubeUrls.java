/*
 * Builds the endpoint URLs for the playlist list, a playlist's contents, the home page and search
 * by string concatenation on a base URL (system property freemusic.api.base, else the coded
 * host). Every URL ends with region and hl parameters taken from the device's default Locale
 * and passed through LocaleCodes.validCountry and validLanguage.
 * Arguments are URL-encoded, and each URL is logged before it is returned.
 */
package com.prirovik.freemusic.data.youtube.url;

import android.net.Uri;

import com.prirovik.freemusic.util.LocaleCodes;
import com.prirovik.freemusic.util.LogUtil;

import java.util.Locale;

public class YouTubeUrls {
    private static String baseUrl() {
        return System.getProperty("freemusic.api.base", "https://api.service.example/v1/");
    }

    public static String playlistUrl(String channelId, String type){
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl());
        sb.append("playlist?");
        sb.append("type="+ Uri.encode(type));
        // Locale.getDefault is read on every call, so a locale change affects the next URL built.
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        LogUtil.log(sb.toString());
        return sb.toString();
    }

    public static String playlistItemsUrl(String playlistId){
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl());
        // The playlist id goes into the path rather than into a query parameter.
        sb.append("playlist/"+ Uri.encode(playlistId) +"?");

        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        LogUtil.log(sb.toString());
        return sb.toString();

    }

    public static String searchPlaylistHomeUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl());
        sb.append("main?");
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        // Logged with a searchPlaylistHome prefix, unlike the other builders.
        LogUtil.log("searchPlaylistHome:" + sb.toString());
        return sb.toString();
    }

    public static String searchUrl(String query, String language){
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl());
        sb.append("search?");
        // q is the first query parameter, with region and hl after it.
        sb.append("q="+ Uri.encode(query));
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));
        LogUtil.log(sb.toString());
        return sb.toString();
    }
}
