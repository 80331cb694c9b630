/*
 * Stand-in for the commons library's date formatter: a SimpleDateFormat of the given pattern and
 * time zone, one per thread.
 */
package com.alexvasilkov.android.commons.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadSafeDateFormatter {

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private final ThreadLocal<SimpleDateFormat> mFormat;

    public ThreadSafeDateFormatter(final String pattern, final TimeZone timeZone) {
        mFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(timeZone);
                return format;
            }
        };
    }

    public Date parse(String source) throws ParseException {
        return mFormat.get().parse(source);
    }

}
