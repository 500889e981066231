/*
 * Describes one keyword or page entry with a title, URL, display text, favicon, count, numeric
 * kind and time value. Instances come from one of three positional constructors or from a JSON
 * object. equals decides sameness according to the kind, so list lookups such as contains or
 * indexOf follow those rules.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class KeywordData {
    private String title;
    private String url;
    private String keywordText;
    private String favicon;
    private int count;
    private int kind;
    private long nowTime;

    public String getKeywordText() {
        return keywordText;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * keywordText is copied from title here, so the display text equals the title until it is
     * replaced. The other constructors don't do this.
     */
    public KeywordData(String title, String url, int count, int kind) {
        this.title = title;
        this.url = url;
        this.count = count;
        this.kind = kind;
        this.keywordText = title;
    }

    public KeywordData(String title, String url, String keywordText, int count, int kind) {
        this.title = title;
        this.url = url;
        this.keywordText = keywordText;
        this.count = count;
        this.kind = kind;
    }

    /**
     * Leaves keywordText and favicon null.
     */
    public KeywordData(String title, String url, int count, int kind, long nowTime) {
        this.title = title;
        this.url = url;
        this.count = count;
        this.kind = kind;
        this.nowTime = nowTime;
    }

    /**
     * Reads only kind, url, title, count and nowTime, so keywordText and favicon stay null. A
     * failed read stops the remaining ones, and kind, count and nowTime keep 0 if they weren't
     * reached.
     */
    public KeywordData(JSONObject jsonObject) {
        try{
            if(!jsonObject.isNull("kind"))
                this.kind = jsonObject.getInt("kind");
            if(!jsonObject.isNull("url"))
                this.url = jsonObject.getString("url");
            if(!jsonObject.isNull("title"))
                this.title = jsonObject.getString("title");
            if(!jsonObject.isNull("count"))
                this.count = jsonObject.getInt("count");
            if(!jsonObject.isNull("nowTime"))
                this.nowTime = jsonObject.getLong("nowTime");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Equality depends on this object's kind, which is checked before the other's. With kind 1 or
     * 2, only titles are compared. Otherwise, when the other's kind is above 7, only URLs are
     * compared; else both URL and kind must match. Example: this.kind 3, other.kind 9 and the same
     * URL gives true, while this.kind 3, other.kind 4 and the same URL gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if(obj != null) {
            if(obj instanceof KeywordData) {
                if(kind == 1 || kind == 2)
                    isEqual = title.equals(((KeywordData) obj).title);
                else {
                    KeywordData other = (KeywordData) obj;
                    if(other.kind > 7) {
                        isEqual = this.url.equals(other.url);
                    }else {
                        if(this.url.equals(other.url) && this.kind == other.kind)
                            isEqual = true;
                        else
                            isEqual = false;
                    }
                }

            }else
                isEqual = false;
        }else
            isEqual = false;
        return isEqual;
    }


}
