/*
 * Appends a numeric id as an already-encoded path segment, either to a builder or to a finished
 * Uri.
 */
package com.prisania.t_calendar;

import android.net.Uri;

public class UriUtils {
    public static Uri.Builder appendId(Uri.Builder builder, long id) {
        return builder.appendEncodedPath(String.valueOf(id));
    }

    public static Uri appendId(Uri uri, long id) {
        return appendId(uri.buildUpon(), id).build();
    }
}
