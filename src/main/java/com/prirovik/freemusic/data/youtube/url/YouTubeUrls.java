/*
 * Builds the endpoint URLs for the playlist list, a playlist's contents, the home page and search
 * by string concatenation on a fixed base. Every URL ends with region and hl parameters taken from
 * the device's default Locale and passed through LocaleCodes.validCountry and validLanguage.
 * Arguments are appended as given, and each URL is logged before it is returned.
 */
package com.prirovik.freemusic.data.youtube.url;

import com.prirovik.freemusic.util.LocaleCodes;
import com.prirovik.freemusic.util.LogUtil;

import java.util.Locale;

public class YouTubeUrls {
    public static String playlistUrl(String language, String type){
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.service.example/v1/");
        sb.append("playlist?");
        sb.append("type="+ type);
        // Locale.getDefault is read on every call, so a locale change affects the next URL built.
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        LogUtil.log(sb.toString());
        return sb.toString();
    }

    public static String playlistItemsUrl(String playlistId){
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.service.example/v1/");
        // The playlist id goes into the path rather than into a query parameter.
        sb.append("playlist/"+ playlistId +"?");

        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        LogUtil.log(sb.toString());
        return sb.toString();

    }

    public static String searchPlaylistHomeUrl(){
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.service.example/v1/");
        sb.append("main?");
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));

        // Logged with a searchPlaylistHome prefix, unlike the other builders.
        LogUtil.log("searchPlaylistHome:" + sb.toString());
        return sb.toString();
    }

    public static String searchUrl(String query, String language){
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.service.example/v1/");
        sb.append("search?");
        // q is the first query parameter, with region and hl after it.
        sb.append("q="+ query);
        sb.append("&region=").append(LocaleCodes.validCountry(Locale.getDefault().getCountry()));
        sb.append("&hl=").append(LocaleCodes.validLanguage(Locale.getDefault().getLanguage()));
        LogUtil.log(sb.toString());
        return sb.toString();
    }
}
