package com.syrodex.cobrabrowser.util;

import android.content.Context;

import com.syrodex.cobrabrowser.model.HistoryData;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.model.OpenBrowserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Saves the app's local lists (bookmarks, keywords, hosts, open tabs, tab history). Each key is
 * kept as a JSON array in the internal file "<key>.txt", so deleteFile(key + ".txt") removes the
 * stored list. Saves come from the UI thread and from AsyncTask threads, so file access is
 * synchronized on the class.
 */
public class SharedPreferencesUtil {

    /**
     * 북마크, 키워드, 호스트 목록 저장. Each entry keeps title, url, keywordText, favicon, count, kind
     * and nowTime.
     */
    public static void setArrayToKeywordData(Context context, String key, ArrayList<KeywordData> datas) {
        JSONArray array = new JSONArray();
        try {
            // toArray takes a snapshot, so a list changed on another thread is not iterated.
            for (Object o : datas.toArray()) {
                KeywordData data = (KeywordData) o;
                JSONObject object = new JSONObject();
                object.put("title", data.getTitle());
                object.put("url", data.getUrl());
                object.put("keywordText", data.getKeywordText());
                object.put("favicon", data.getFavicon());
                object.put("count", data.getCount());
                object.put("kind", data.getKind());
                object.put("nowTime", data.getNowTime());
                array.put(object);
            }
            writeFile(context, key, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list saved under key in saved order, or null when nothing is stored or the file
     * cannot be read.
     */
    public static ArrayList<KeywordData> getKeywordDataToArray(Context context, String key) {
        JSONArray array = readFile(context, key);
        if (array == null)
            return null;
        ArrayList<KeywordData> datas = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null)
                continue;
            KeywordData data = new KeywordData(object.isNull("title") ? null : object.optString("title"),
                    object.isNull("url") ? null : object.optString("url"),
                    object.isNull("keywordText") ? null : object.optString("keywordText"),
                    object.optInt("count"), object.optInt("kind"));
            data.setNowTime(object.optLong("nowTime"));
            if (!object.isNull("favicon"))
                data.setFavicon(object.optString("favicon"));
            datas.add(data);
        }
        return datas;
    }

    /**
     * 열린 탭 목록 저장: id, url, title, screenBitmapString and where of each tab.
     */
    public static void setArrayToModel(Context context, String key, ArrayList<OpenBrowserData> datas) {
        JSONArray array = new JSONArray();
        try {
            for (Object o : datas.toArray()) {
                OpenBrowserData data = (OpenBrowserData) o;
                JSONObject object = new JSONObject();
                object.put("id", data.getId());
                object.put("url", data.getUrl());
                object.put("title", data.getTitle());
                object.put("screenBitmapString", data.getScreenBitmap());
                object.put("where", data.getWhere());
                array.put(object);
            }
            writeFile(context, key, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tabs saved under key, read through OpenBrowserData's JSON constructor, or null
     * when nothing is stored.
     */
    public static ArrayList<OpenBrowserData> getModelToArray(Context context, String key) {
        JSONArray array = readFile(context, key);
        if (array == null)
            return null;
        ArrayList<OpenBrowserData> datas = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null)
                datas.add(new OpenBrowserData(object));
        }
        return datas;
    }

    /**
     * 탭별 방문 기록 저장: each entry keeps its position and its list of URLs. Errors are thrown to
     * the caller.
     */
    public static void setArrayToHistory(Context context, String key, ArrayList<HistoryData> datas) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (Object o : datas.toArray()) {
            HistoryData data = (HistoryData) o;
            JSONObject object = new JSONObject();
            object.put("position", data.getPosition());
            JSONArray history = new JSONArray();
            if (data.getHistory() != null) {
                for (Object url : data.getHistory().toArray())
                    history.put(url);
            }
            object.put("history", history);
            array.put(object);
        }
        writeFile(context, key, array.toString());
    }

    private static synchronized void writeFile(Context context, String key, String text) throws IOException {
        FileOutputStream fos = context.openFileOutput(key + ".txt", Context.MODE_PRIVATE);
        try {
            fos.write(text.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /**
     * Null when the file is missing or does not hold a JSON array.
     */
    private static synchronized JSONArray readFile(Context context, String key) {
        try {
            FileInputStream fis = context.openFileInput(key + ".txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fis.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } finally {
                fis.close();
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
