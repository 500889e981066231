/*
 * Handles an ACTION_SEND share by turning the shared text into a bookmark. The bookmark is moved
 * to the front of the shared Global.bookmarkDatas list, the list is saved under the "bookmark" key
 * by SaveDataTask, and the URL is also posted to the server as a favorite. The screen closes 1.5
 * seconds after the save task reports back. Global.bookmarkDatas is loaded lazily from
 * SharedPreferences the first time it is needed.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.control.SaveDataTask;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookmarkActivity extends AppCompatActivity {

    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        mCobraHttpManager = new CobraHttpManager(this);
        mParams = new ArrayList<>();

        Intent intent = getIntent();
        String action = intent.getAction();
        String title = null;
        String url = null;
        // Any other action skips saving entirely, so nothing is stored and no request is made.
        if (Intent.ACTION_SEND.equals(action)){
            Bundle bundle = intent.getExtras();
            // Title lookup order: EXTRA_SUBJECT, then EXTRA_TITLE, then the first line of
            // EXTRA_TEXT. When the subject or the title is present, the whole EXTRA_TEXT is the URL.
            if((title = bundle.getString(Intent.EXTRA_SUBJECT)) == null) {
                if((title = bundle.getString(Intent.EXTRA_TITLE)) == null){
                    // Example: EXTRA_TEXT "News\nmiddle\nlast" gives the title "News" and, without
                    // an "originalUrl" extra, the url "last"; single-line text becomes both title
                    // and url. EXTRA_TEXT must be non-null on this path.
                    String[] lines = bundle.getString(Intent.EXTRA_TEXT).split("\n");
                    title = lines[0];
                    if(bundle.getString("originalUrl") != null) {
                        url = bundle.getString("originalUrl");
                    } else{
                        url = lines[lines.length - 1];
                    }
                }else{
                    url = bundle.getString(Intent.EXTRA_TEXT);
                }
            }else{
                url = bundle.getString(Intent.EXTRA_TEXT);
            }
            saveBookmark(title, url);
        }
    }

    private void saveBookmark(String title, String url){
        // The title is passed in both the first and third positions.
        KeywordData data = new KeywordData(title, url, title, 9, 8);

        if(Global.bookmarkDatas == null) {
            Global.bookmarkDatas = SharedPreferencesUtil.getKeywordDataToArray(this, "bookmark");
            if(Global.bookmarkDatas == null) {
                Global.bookmarkDatas = new ArrayList<>();
            }
        }

        // contains and indexOf rely on KeywordData's equals; a matching entry is removed and
        // re-added at index 0, so a repeated share moves it to the front instead of adding a
        // duplicate.
        if(!Global.bookmarkDatas.contains(data)) {
            Global.bookmarkDatas.add(0, data);
        }else{
            Global.bookmarkDatas.remove(Global.bookmarkDatas.indexOf(data));
            Global.bookmarkDatas.add(0, data);
        }

        saveDataBookmark();

        mParams.clear();
        mParams.add(new BasicNameValuePair("favorites_url", url));
        // The reply is ignored: the local save does not wait for or depend on the server call.
        mCobraHttpManager.memberSaveFavoritesUrl(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {

            }
        });
    }

    private void saveDataBookmark() {
        SaveDataTask saveDataTask = new SaveDataTask(this, "bookmark", new HttpCallback() {
            @Override
            public void callback(String result) {
                final Handler handler = new Handler();
                // The 1500 ms delay before finish keeps the screen up briefly after the save;
                // removeCallbacksAndMessages then drops anything else still posted to this
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 1500);
            }
        });
        // THREAD_POOL_EXECUTOR runs the save in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        saveDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
