package com.syrodex.cobrabrowser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.CaptureData;

/**
 * 공유하기: hands a link to another app with a plain text share intent. The link is a given text
 * or the share URL of a capture.
 */
public class SharedUtil {

    private Context mContext;
    private String mText;

    public SharedUtil(Context context, String text) {
        mContext = context;
        mText = text;
    }

    public SharedUtil(Context context, CaptureData captureData) {
        mContext = context;
        mText = captureData.getShareUrl();
    }

    /**
     * 카카오톡 공유. There is no Kakao link service here, so the link goes out through the system
     * share chooser; a non-empty code is added to the link as "code". The image of a Kakao feed
     * message cannot travel in a text share, so imageUrl is not sent.
     */
    public void kakaoTalk(String imageUrl, String code) {
        String text = mText;
        if (code != null && !code.equals(""))
            text += (text.contains("?") ? "&" : "?") + "code=" + code;
        start(Intent.createChooser(textIntent(text), mContext.getString(R.string.share)));
    }

    /**
     * Shares the text with the app packageName (Twitter, Facebook, Band, Line). When that app is
     * not installed the system share chooser is shown instead.
     */
    public void otherApp(String packageName) {
        Intent intent = textIntent(mText);
        intent.setPackage(packageName);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            start(intent);
        } else {
            intent.setPackage(null);
            start(Intent.createChooser(intent, mContext.getString(R.string.share)));
        }
    }

    private Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private void start(Intent intent) {
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
