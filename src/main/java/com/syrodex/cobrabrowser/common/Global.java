/*
 * Keeps app-wide state in static fields that any class reads and writes directly: device size,
 * session and profile strings, cached keyword, bookmark, history and tab lists, open dialogs and
 * running downloads, plus integer codes for lock state, capture position and activity requests.
 * The two static methods act on this shared state: logout needs context to be assigned first, and
 * dialogFinish empties dialogList.
 */
package com.syrodex.cobrabrowser.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.control.DownloadTask;
import com.syrodex.cobrabrowser.model.HistoryData;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.model.OpenBrowserData;

import java.util.ArrayList;
import java.util.HashMap;

public class Global {

    /**
     * Must be assigned before logout runs, since logout reads preferences and starts an activity
     * through it; if it is still null, logout throws.
     */
    public static Context context;

    public static boolean isActivityVisible = false;
    public static int deviceWidth = 0;
    public static String id;
    public static String deviceId;
    public static String fcmId;
    public static String mins;
    public static String city;

    public static String profileImg;

    public static final int LOCK = 0;
    public static final int UNLOCK = 1;

    /**
     * Holds LOCK (0) or UNLOCK (1) and starts as LOCK.
     */
    public static int checkLock = LOCK;
    public static boolean isActionView = false;

    public static String lang;

    public static int rewardPossible;
    public static int rewardCoin;
    public static String coinK;
    public static String rewardLink;

    public static final int BOTTOM = 0;
    public static final int CENTER = 1;
    public static final int TOP = 2;

    public static final int SEARCH_HOST = 2;

    /**
     * Holds one of BOTTOM, CENTER or TOP (0, 1, 2) and starts as BOTTOM.
     */
    public static int captureCheck = BOTTOM;

    public static int deviceHeight;
    public static int density = 0;
    public static String appVersion;

    /**
     * Running DownloadTask objects keyed by an integer; no code in this class adds or removes
     * entries.
     */
    public static HashMap<Integer, DownloadTask> downloadTasks = new HashMap<>();

    public static HashMap<String, View> viewMap = new HashMap<>();

    /**
     * Removes only the "rf" entry from the private "cobra" preferences and keeps every other key,
     * then opens MainActivity. FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity
     * context, and CLEAR_TOP drops any activities above an existing MainActivity.
     */
    public static void logout(){
        SharedPreferences pref = context.getSharedPreferences("cobra", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("rf");
        // commit writes synchronously, so the removal is already stored when MainActivity is
        // started on the next lines.
        editor.commit();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String SERVER = "https://api.sample-server.example";

    public static ArrayList<Dialog> dialogList = new ArrayList<>();

    public static ArrayList<KeywordData> keywordDatas;
    public static ArrayList<KeywordData> visitKeywordDatas;
    public static ArrayList<KeywordData> hostDatas;
    public static ArrayList<KeywordData> bookmarkDatas;
    public static ArrayList<HistoryData> historyDatas;
    public static ArrayList<OpenBrowserData> openBrowserDatas;

    public static ArrayList<String> adReferHost;

    public static String serverSearchUrl;

    public static boolean isSnsActionView = false;

    public static boolean isLockActivity = false;

    public static String homeUrl;
    public static String browserTitle = "";
    public static int searchBrowserKind;

    /**
     * Activity request codes, 1000 through 1007, with no two equal.
     */
    public static final int COBRASNSACTIVITY = 1003;
    public static final int LOCKACTIVITY = 1002;
    public static final int SETTINGSACTIVITY = 1001;
    public static final int EDITPROFILEACTIVITY = 1000;
    public static final int FRIENDSNSACTIVITY = 1004;
    public static final int GLOBALSNSACTIVITY = 1005;
    public static final int COBRANEWTABACTIVITY = 1006;
    public static final int GLOBALLISTACTIVITY = 1007;

    public static int rating = 0;

    public static final int FOLLOWER = 1;
    public static final int FOLLOWING = 2;

    public static final int CAPTURES = 3;
    public static int currentPosition;

    public static final int ADD = 8;
    public static final int REMOVE = 9;
    public static final int SERVER_DATA = 10;

    public static int androidUpdateCheck = 0;

    /**
     * Dismisses each tracked dialog in list order, then clears the list so the next call starts
     * empty. If any dismiss throws, the exception is printed and the clear is skipped, so every
     * entry stays in the list, including dialogs that were already dismissed.
     */
    public static void dialogFinish(){
        try{
            for(int i=0;i<dialogList.size();i++){
                dialogList.get(i).dismiss();
            }
            dialogList.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
