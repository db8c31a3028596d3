/*
 * Shared formatters for month-first dates, dates with 24-hour time, and grouped integers, for
 * example 1234567 as 1,234,567 in an English locale.
 */
package com.brilano.common.support;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class Formats {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###");
}
