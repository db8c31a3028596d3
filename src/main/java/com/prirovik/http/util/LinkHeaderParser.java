package com.prirovik.http.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Link header into a map from each rel name to its URL; a null header gives an empty map.
 */
public class LinkHeaderParser {
    public static Map<String, String> parse(String value) {
        Map<String, String> result = new HashMap<>();
        if(value != null) {
            // Example: <p2>; rel="next", <p9>; rel="last" gives next mapped to p2 and last to p9.
            // A repeated rel keeps the later URL.
            final String PATTERN = "<([^>]+?)>[^r<>]+rel=\"([\\w]+)\"";

            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(value);

            boolean found = matcher.find();
            while (found) {
                result.put(matcher.group(2), matcher.group(1));
                found = matcher.find();
            }
        }
        return result;
    }
}
