/*
 * Holds the supported country and language codes and maps any other code, null included, to the
 * defaults "US" and "en". The lookups use List.contains and are case-sensitive, so "us" becomes
 * "US".
 */
package com.prirovik.freemusic.util;

import java.util.Arrays;
import java.util.List;

public class LocaleCodes {
    public static List<String> countryCodes = Arrays.asList("US", "DE", "BR", "MX", "AR", "GB", "ES", "IT", "RU", "CA", "FR", "IL", "AU", "JP", "ZA", "CH", "KR");
    public static List<String> languageCodes = Arrays.asList("en", "de", "pt", "es", "es", "en", "es", "it", "ru", "en", "fr", "he", "en", "ja", "en", "de", "ko");

    public static String validCountry(String countryCode) {
        return countryCodes.contains(countryCode) ? countryCode : "US";
    }

    public static String validLanguage(String languageCode) {
        return languageCodes.contains(languageCode) ? languageCode : "en";
    }

}
