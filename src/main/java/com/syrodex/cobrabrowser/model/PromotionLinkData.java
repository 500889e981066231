package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

/**
 * One promotion link of a member: number, subject, url, image and comment.
 */
public class PromotionLinkData {

    private int no;
    private String subject;
    private String url;
    private String image;
    // Never null: the list row compares it with "".
    private String comment = "";

    public int getNo() {
        return no;
    }

    public String getSubject() {
        return subject;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Missing or null keys keep the defaults (0, null, and "" for comment); a parse error is
     * printed and swallowed.
     */
    public PromotionLinkData(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("no"))
                this.no = jsonObject.getInt("no");
            if (!jsonObject.isNull("subject"))
                this.subject = jsonObject.getString("subject");
            if (!jsonObject.isNull("url"))
                this.url = jsonObject.getString("url");
            if (!jsonObject.isNull("image"))
                this.image = jsonObject.getString("image");
            if (!jsonObject.isNull("comment"))
                this.comment = jsonObject.getString("comment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
