package com.syrodex.cobrabrowser;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad block list for the browser. init loads the "ad_list" patterns that SearchActivity saves from
 * the server into the "cobra" preferences; isAd tells whether a request URL matches one of them.
 */
public class AdBlocker {

    private static volatile Set<String> sAdPatterns = new HashSet<>();

    /**
     * (Re)loads the saved patterns. With no saved list the set is empty, so nothing is blocked.
     */
    public static void init(Context context) {
        Set<String> saved = context.getSharedPreferences("cobra", Context.MODE_PRIVATE).getStringSet("ad_list", null);
        Set<String> patterns = new HashSet<>();
        if (saved != null) {
            for (String pattern : saved) {
                if (pattern != null && !pattern.trim().isEmpty())
                    patterns.add(pattern.trim());
            }
        }
        sAdPatterns = patterns;
    }

    /**
     * True when the URL contains one of the loaded patterns.
     */
    public static boolean isAd(String url) {
        if (url == null)
            return false;
        for (String pattern : sAdPatterns) {
            if (url.contains(pattern))
                return true;
        }
        return false;
    }
}
