/*
 * Holds statistics for one shared link: short code, visit and click counts, amount, URL and a
 * share view string, all read from a JSON object. Only getters are offered, so the values stay as
 * they were read.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class RewardDetailShareData {
    private String shortCode;
    private String visitCount;
    private String clickCount;
    private String amount;
    private String url;
    private String shareView;

    public String getShortCode() {
        return shortCode;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public String getClickCount() {
        return clickCount;
    }

    public String getAmount() {
        return amount;
    }

    public String getUrl() {
        return url;
    }

    public String getShareView() {
        return shareView;
    }

    /**
     * For the first five keys, an absent key leaves the field null and a JSON null becomes an
     * empty string, so callers can tell missing from empty. Example: {"visit_count":null} gives
     * visitCount "" while clickCount stays null.
     */
    public RewardDetailShareData(JSONObject jsonObject) {
        // A read that throws skips every key after it, and the exception is only printed.
        try {
            if (jsonObject.has("short_code")) {
                if (!jsonObject.isNull("short_code"))
                    shortCode = jsonObject.getString("short_code");
                else
                    shortCode = "";
            }
            if (jsonObject.has("visit_count")) {
                if (!jsonObject.isNull("visit_count"))
                    visitCount = jsonObject.getString("visit_count");
                else
                    visitCount = "";
            }
            if (jsonObject.has("click_count")) {
                if (!jsonObject.isNull("click_count"))
                    clickCount = jsonObject.getString("click_count");
                else
                    clickCount = "";
            }
            if (jsonObject.has("amount")) {
                if (!jsonObject.isNull("amount"))
                    amount = jsonObject.getString("amount");
                else
                    amount = "";
            }
            if (jsonObject.has("url")) {
                if (!jsonObject.isNull("url"))
                    url = jsonObject.getString("url");
                else
                    url = "";
            }
            // share_view is read whenever the key exists, without the null-to-empty branch the
            // other keys get.
            if (jsonObject.has("share_view"))
                shareView = jsonObject.getString("share_view");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
