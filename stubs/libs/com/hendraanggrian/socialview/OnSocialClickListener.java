// Stand-in for the SocialView library's click callback: receives the tapped view and the
// hashtag (or mention) text without its leading '#' or '@'.
package com.hendraanggrian.socialview;

import android.widget.TextView;

public interface OnSocialClickListener {
    void onSocialClick(TextView view, String keyword);
}
