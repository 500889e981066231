/*
 * Static helpers that return the cache held by a Picasso instance and keep one static debug flag,
 * which only setDebug and isDebug read or write.
 */
package com.squareup.picasso;

import android.content.Context;

/**
 * Picasso 图片外部工具类
 */
public final class Picassos {

    private Picassos() {
    }

    private static boolean DEBUG;
    public static final String TAG = "Picassos";

    /**
     * Resolves the instance from the context with Picasso.with, then reads its cache field.
     */
    public static Cache getCache(Context context) {
        Picasso picasso = Picasso.with(context);
        return getCache(picasso);
    }

    public static Cache getCache(Picasso picasso) {
        return picasso.cache;
    }

    public static void setDebug(boolean value) {
        DEBUG = value;
    }

    public static boolean isDebug() {
        return DEBUG;
    }


}
