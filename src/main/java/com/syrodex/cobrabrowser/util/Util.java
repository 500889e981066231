package com.syrodex.cobrabrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers bound to one Context: string resources, dp to px, favicon strings and the display
 * length of titles. The Context does not have to be an Activity.
 */
public class Util {

    private Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    /**
     * Returns the string resource resId in the current locale.
     */
    public String getIdToString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Converts dp to pixels with the display density, rounded to the nearest pixel.
     */
    public int getDpToPx(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Bitmap 을 PNG 로 압축해 Base64 문자열로 변환. PNG keeps the favicon's transparency; the
     * result is the inverse of stringToBitmap. A null bitmap gives null.
     */
    public String bitmapToString(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64 문자열을 Bitmap 으로 변환. Returns null when the string is null, not Base64 or not an
     * image, so ImageView.setImageBitmap just shows nothing.
     */
    public Bitmap stringToBitmap(String str) {
        try {
            byte[] encodeByte = Base64.decode(str, Base64.NO_WRAP);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Number of leading characters of text that fit in max display units, where a Hangul or other
     * non-ASCII character takes one unit and an ASCII character half a unit. The result is never
     * more than text.length(), so it can be used as a substring end.
     */
    public int checkStringLength(String text, int max) {
        if (text == null)
            return 0;
        int units = 0; // half units
        int i = 0;
        while (i < text.length()) {
            units += text.charAt(i) < 0x80 ? 1 : 2;
            if (units > max * 2)
                break;
            i++;
        }
        return i;
    }

    /**
     * Scheme part of a URL with its "://", for example "https://" for "https://a.example/b". A
     * bare host or a null string has none and gives "".
     */
    public String getProtocol(String url) {
        if (url == null)
            return "";
        int index = url.indexOf("://");
        if (index > 0 && url.substring(0, index).matches("[A-Za-z][A-Za-z0-9+.-]*"))
            return url.substring(0, index + 3);
        return "";
    }
}
