/*
 * Formats video figures: rounds a dotted rating string to a whole number, and inserts commas into
 * a digit string every three digits from the right.
 */
package com.prirovik.freemusic.util;

import com.prirovik.freemusic.data.api.bean.Video;

public class NumberUtil {
    public static int getRoundedRating(Video videoDetailInfo) {
        int wholeNumber = 0;
        int decimalNumber = 0;

        // A null rating gives 0. Otherwise only the first digit after the dot decides the
        // rounding: "4.5" gives 5, "3.49" gives 3 and "7" gives 7.
        if (videoDetailInfo.getRating() != null) {
            String[] ratings = videoDetailInfo.getRating().split("\\.");

            if (ratings.length > 0) {
                wholeNumber = Integer.valueOf(ratings[0]);
            }

            if (ratings.length > 1) {
                decimalNumber = Integer.valueOf(ratings[1].substring(0, 1));
            }

            if (decimalNumber > 4) {
                wholeNumber++;
            }
        }

        return wholeNumber;
    }

    public static String addThousandSeparators(String totalCount) {
        // Working on the reversed string lets the groups be cut from the left. "1234567" reverses
        // to "7654321", the loop builds "765,432,1", and reversing that gives "1,234,567". An
        // empty input returns empty.
        totalCount = new StringBuilder(totalCount).reverse().toString();
        String totalCountWithThreeDigitsSeparator = "";
        for (int i = 0; i < totalCount.length(); i++) {
            if (i * 3 + 3 > totalCount.length()) {
                totalCountWithThreeDigitsSeparator = totalCountWithThreeDigitsSeparator + totalCount.substring(i * 3, totalCount.length());
                break;
            }

            totalCountWithThreeDigitsSeparator = totalCountWithThreeDigitsSeparator + totalCount.substring(i * 3, i * 3 + 3) + ",";
        }

        // When the length is a multiple of three, the last pass appends an empty tail after a
        // comma. Without this strip, "123456" would end up as ",123,456" after reversing.
        if (totalCountWithThreeDigitsSeparator.endsWith(",")) {
            totalCountWithThreeDigitsSeparator = totalCountWithThreeDigitsSeparator.substring(0, totalCountWithThreeDigitsSeparator.length() - 1);
        }

        totalCountWithThreeDigitsSeparator = new StringBuilder(totalCountWithThreeDigitsSeparator).reverse().toString();

        return totalCountWithThreeDigitsSeparator;
    }
}
