/*
 * Answers the Play Store install-referrer broadcast by recording the device id, app version and
 * locale details in the shared Global fields and then reporting the install through
 * CobraHttpManager, with the referrer string when present. Any exception along the way, such as
 * the package lookup failing, is printed and the broadcast is otherwise ignored.
 */
package com.syrodex.cobrabrowser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            try {
                Global.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // versionName comes from the app's own package info; flags of 0 ask for no extra
                // details.
                Global.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                Configuration config = context.getResources().getConfiguration();
                Locale lan = config.locale;

                //取得语言信息
                Global.lang = lan.getLanguage();
                // getCountry gives the locale's region code, which is an empty string when the
                // locale has none.
                Global.city = lan.getCountry();

                CobraHttpManager cobraHttpManager = new CobraHttpManager(context);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // With no referrer extra the request is sent with an empty parameter list.
                if (intent.getStringExtra("referrer") != null) {
                    params.add(new BasicNameValuePair("referrer", intent.getStringExtra("referrer")));
                }

                cobraHttpManager.intallApp(params, new HttpCallback() {
                    @Override
                    public void callback(String value) {

                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
