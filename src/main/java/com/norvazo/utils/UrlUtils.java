package com.norvazo.utils;

import android.net.Uri;

/**
 * 
 * Class with different useful url operation
 * 
 */
public class UrlUtils {

    /**
     * Encodes everything except "/" and ":", so "a b/c?d" becomes "a%20b/c%3Fd".
     */
    public static String prepareUrl(String url) {
        return Uri.encode(url, "/:");
    }

}
