/*
 * Holds one ad's short code, notice URL, image, title, description and target URL, read from a
 * JSON object. Only setData writes the fields, and the getters read them back. A key missing from
 * the object leaves its field as it was, null on a new instance.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class AdData {

    private String adShortCode;
    private String adNoticeUrl;
    private String adImg;
    private String adTitle;
    private String adDesc;
    private String adUrl;

    public String getAdShortCode() {
        return adShortCode;
    }

    public String getAdNoticeUrl() {
        return adNoticeUrl;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setData(JSONObject object) {
        // Keys are read in order, so an exception on one key leaves the fields before it set and
        // those after it unchanged.
        try {
            if (object.has("ad_short_code"))
                adShortCode = object.getString("ad_short_code");
            if (object.has("ad_notice_url"))
                adNoticeUrl = object.getString("ad_notice_url");
            if (object.has("ad_img"))
                adImg = object.getString("ad_img");
            if (object.has("ad_title"))
                adTitle = object.getString("ad_title");
            if (object.has("ad_desc"))
                adDesc = object.getString("ad_desc");
            if (object.has("ad_url"))
                adUrl = object.getString("ad_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
