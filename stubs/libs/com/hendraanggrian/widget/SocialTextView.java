// Stand-in for the SocialView library's SocialTextView: a TextView that colours #hashtags and
// @mentions in its text and reports a tapped hashtag to the listener set with setOnHashtagClickListener.
package com.hendraanggrian.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hendraanggrian.socialview.OnSocialClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialTextView extends TextView {

    private static final Pattern SOCIAL = Pattern.compile("([#@])([\\p{L}\\p{N}_]+)");
    private static final int MENTION_COLOR = 0xFF3F51B5;

    private OnSocialClickListener mHashtagListener;

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Spans take taps only once someone listens, so a plain SocialTextView leaves taps to its parent.
    public void setOnHashtagClickListener(OnSocialClickListener listener) {
        mHashtagListener = listener;
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher m = SOCIAL.matcher(text);
        while (m.find()) {
            if ("#".equals(m.group(1))) {
                final String keyword = m.group(2);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mHashtagListener != null) {
                            mHashtagListener.onSocialClick(SocialTextView.this, keyword);
                        }
                    }
                }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Mentions only get a fixed colour here, while the library also lets a mention
                // listener take their taps and colours hashtags and mentions from attributes.
                spannable.setSpan(new ForegroundColorSpan(MENTION_COLOR), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
