/*
 * Describes an opened page: an id, URL, title, screenshot as a string, file name and a where code.
 * It is filled either from a JSON object or through one of two setData overloads. equals treats
 * two entries with the same URL as the same.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class OpenBrowserData {
    private int id;
    private String url, title, screenBitmapString;
    private String fileName;
    private int where;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getScreenBitmap() {
        return screenBitmapString;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWhere() {
        return where;
    }

    /**
     * Leaves every field at its default until setData is called.
     */
    public OpenBrowserData(){
    }

    public OpenBrowserData(JSONObject jsonObject){
        try {
            if(!jsonObject.isNull("id"))
                this.id = jsonObject.getInt("id");
            if(!jsonObject.isNull("url"))
                this.url = jsonObject.getString("url");
            if(!jsonObject.isNull("title"))
                this.title = jsonObject.getString("title");
            if(!jsonObject.isNull("screenBitmapString"))
                this.screenBitmapString = jsonObject.getString("screenBitmapString");
            // where is read only when the object has no kind key; when kind is present, where
            // becomes -1. If neither kind nor where exists, getInt throws, the catch prints it and
            // where stays 0. The fields read before that keep their values.
            if(!jsonObject.has("kind"))
                this.where = jsonObject.getInt("where");
            else
                where = -1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overload carrying id and where. fileName is left as it was.
     */
    public void setData(int id, String url, String title, String screenBitmapString, int where){
        this.id = id;
        this.url = url;
        this.title = title;
        this.screenBitmapString = screenBitmapString;
        this.where = where;
    }

    /**
     * Overload carrying fileName. id and where are left as they were.
     */
    public void setData(String fileName, String url, String title, String screenBitmapString){
        this.fileName = fileName;
        this.url = url;
        this.title = title;
        this.screenBitmapString = screenBitmapString;
    }

    /**
     * Only the URL decides equality; id, title, fileName and where are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if(obj != null) {
            if(obj instanceof OpenBrowserData)
                isEqual = this.url.equals(((OpenBrowserData) obj).url);
        }
        return isEqual;
    }
}
