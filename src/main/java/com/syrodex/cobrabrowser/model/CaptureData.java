/*
 * Serializable record of one capture, filled from several sources that each set only some of its
 * fields. The JSON constructor reads list data from the server, and setDetailData(JSONObject, ...)
 * reads detail data together with values from the caller. setData(Cursor) reads a CAPTURE_LIST
 * row, and the remaining setters take plain values. Fields that a source does not set keep null or
 * 0. equals compares only capturePath and mins, so records with the same path and mins count as
 * equal even when every other field differs.
 */
package com.syrodex.cobrabrowser.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class CaptureData implements Serializable {

    /**
     * Set from the "img" JSON key, from the capture_path column, or from the saveFullPath
     * argument; one of the two fields equals compares.
     */
    private String capturePath;
    /**
     * Set from the "url" JSON key, from the capture_url column, or from the imgUrl argument of
     * setData.
     */
    private String captureUrl;
    private String captureId;
    private String captureFollower;
    private String captureCin;
    private String captureMetaTitle;
    private String captureHashTag;
    private String captureProfileImg;
    private String memo;
    private String title;
    private String attr;
    /**
     * The second field equals compares; it comes from JSON in the constructor but from the
     * caller's argument in setDetailData(JSONObject, ...).
     */
    private String mins;
    private String property;

    private String captureFirstId;
    private String captureFirstMins;
    private String followButton;
    private String no;
    private String urlHost;
    private String urlShort;
    /**
     * Read with getInt in the constructor and settable through setBar; stays 0 when "bar" is
     * absent.
     */
    private int bar;

    private String profile;

    private String profileImagePath;

    /**
     * Filled only from the _id column by setData(Cursor); stays 0 for records built from JSON.
     */
    private int id;
    private String captureName;
    private String captureFullPath;

    private String lang;
    private String bitmap;

    private String shareUrl;
    private String imageOrg;

    private String captureLeftTime;
    /**
     * The view, visit, good, bad and delete-possible values are ints filled only by
     * setDetailData(JSONObject, ...); each stays 0 when its key is missing or null.
     */
    private int captureViewCount;
    private int captureVisitCount;
    private int captureGoodCount;
    private int captureBadCount;
    private int captureDeletePossible;
    private String captureHost;
    private String captureScheme;

    public void setBar(int bar) {
        this.bar = bar;
    }

    public String getUrlShort() {
        return urlShort;
    }

    public String getUrlHost() {
        return urlHost;
    }

    public String getNo() {
        return no;
    }

    public int getBar() {
        return bar;
    }

    public String getFollowButton() {
        return followButton;
    }

    public void setFollowButton(String followButton) {
        this.followButton = followButton;
    }

    public String getCaptureFirstId() {
        return captureFirstId;
    }

    public String getCaptureFirstMins() {
        return captureFirstMins;
    }

    public String getProfile() {
        return profile;
    }

    public String getCaptureScheme() {
        return captureScheme;
    }

    public String getCaptureProfileImg() {
        return captureProfileImg;
    }

    public String getCaptureHost() {
        return captureHost;
    }

    public String getMins() {
        return mins;
    }

    public String getCaptureLeftTime() {
        return captureLeftTime;
    }

    public int getCaptureViewCount() {
        return captureViewCount;
    }

    public int getCaptureVisitCount() {
        return captureVisitCount;
    }

    public int getCaptureGoodCount() {
        return captureGoodCount;
    }

    public int getCaptureBadCount() {
        return captureBadCount;
    }

    public int getCaptureDeletePossible() {
        return captureDeletePossible;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public int getId() {
        return id;
    }

    public String getCaptureName() {
        return captureName;
    }

    public String getCapturePath() {
        return capturePath;
    }

    public String getCaptureFullPath() {
        return captureFullPath;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    public String getMemo() {
        return memo;
    }

    public String getLang() {
        return lang;
    }

    public String getBitmap() {
        return bitmap;
    }

    public String getCaptureId() {
        return captureId;
    }

    public String getCaptureFollower() {
        return captureFollower;
    }

    public String getCaptureCin() {
        return captureCin;
    }

    public String getCaptureMetaTitle() {
        return captureMetaTitle;
    }

    public String getCaptureHashTag() {
        return captureHashTag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageOrg() {
        return imageOrg;
    }

    public String getTitle() {
        return title;
    }

    public String getAttr() {
        return attr;
    }

    public String getProperty() {
        return property;
    }

    public CaptureData() {
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so those fields stay null. For
     * example, {"img":"a.png","mins":null} gives capturePath "a.png" and a null mins. The last two
     * keys are checked with has, so they are read even when their value is JSON null.
     */
    public CaptureData(JSONObject object) {
        try {
            if (!object.isNull("img"))
                capturePath = object.getString("img");
            if (!object.isNull("url"))
                captureUrl = object.getString("url");
            if (!object.isNull("id"))
                captureId = object.getString("id");
            if (!object.isNull("follower"))
                captureFollower = object.getString("follower");
            if (!object.isNull("cin"))
                captureCin = object.getString("cin");
            if (!object.isNull("meta_title"))
                captureMetaTitle = object.getString("meta_title");
            if (!object.isNull("hash_tag"))
                captureHashTag = object.getString("hash_tag");
            if (!object.isNull("profile_img"))
                captureProfileImg = object.getString("profile_img");
            if (!object.isNull("memo"))
                memo = object.getString("memo");
            if (!object.isNull("title"))
                title = object.getString("title");
            if (!object.isNull("attr"))
                attr = object.getString("attr");
            if (!object.isNull("mins"))
                mins = object.getString("mins");
            if (!object.isNull("first_id"))
                captureFirstId = object.getString("first_id");
            if (!object.isNull("first_mins"))
                captureFirstMins = object.getString("first_mins");
            if (!object.isNull("follow_button"))
                followButton = object.getString("follow_button");
            if (!object.isNull("property"))
                property = object.getString("property");
            if (!object.isNull("no"))
                no = object.getString("no");
            if (!object.isNull("url_host"))
                urlHost = object.getString("url_host");
            // A value getInt cannot turn into a number throws, and the catch then skips url_short,
            // share_url and img_org.
            if (!object.isNull("bar"))
                bar = object.getInt("bar");
            if (!object.isNull("url_short"))
                urlShort = object.getString("url_short");
            if (object.has("share_url"))
                shareUrl = object.getString("share_url");
            if (object.has("img_org"))
                imageOrg = object.getString("img_org");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four fields are overwritten, even with null arguments.
     */
    public void setDetailData(String capturePath, String shareUrl, String metaTitle, String memo) {
        this.shareUrl = shareUrl;
        this.captureMetaTitle = metaTitle;
        this.capturePath = capturePath;
        this.memo = memo;
    }

    public void setData(String id, String profile, String profileImg, String memo) {
        this.captureId = id;
        this.profile = profile;
        this.captureProfileImg = profileImg;
        this.memo = memo;
    }

    /**
     * The caller's four values are assigned before any JSON is read, so they stay set even if
     * parsing fails later. A non-null "img" in the JSON still replaces capturePath.
     */
    public void setDetailData(JSONObject object, String captureId, String profileImagePath, String mins, String cin) {
        try {
            this.captureId = captureId;
            this.profileImagePath = profileImagePath;
            this.mins = mins;
            this.captureCin = cin;
            if (!object.isNull("img"))
                capturePath = object.getString("img");
            if (!object.isNull("left_time"))
                captureLeftTime = object.getString("left_time");
            // An int key that is missing or null keeps the field's current value rather than
            // resetting it to 0.
            if (!object.isNull("view_count"))
                captureViewCount = object.getInt("view_count");
            if (!object.isNull("visit_count"))
                captureVisitCount = object.getInt("visit_count");
            if (!object.isNull("good_count"))
                captureGoodCount = object.getInt("good_count");
            if (!object.isNull("bad_count"))
                captureBadCount = object.getInt("bad_count");
            if (!object.isNull("delete_possible"))
                captureDeletePossible = object.getInt("delete_possible");
            if (!object.isNull("meta_title"))
                captureMetaTitle = object.getString("meta_title");
            if (!object.isNull("hash_tag"))
                captureHashTag = object.getString("hash_tag");
            if (!object.isNull("url"))
                captureUrl = object.getString("url");
            if (!object.isNull("host"))
                captureHost = object.getString("host");
            if (!object.isNull("scheme"))
                captureScheme = object.getString("scheme");
            if (!object.isNull("share_url"))
                shareUrl = object.getString("share_url");
            if (!object.isNull("memo"))
                memo = object.getString("memo");
            if (!object.isNull("img_org"))
                imageOrg = object.getString("img_org");
            if (!object.isNull("attr"))
                attr = object.getString("attr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The column names match DBManager's CAPTURE_LIST table. A column missing from the cursor
     * makes getColumnIndex return -1 and the read fail. The exception is caught, so the fields
     * after it stay unset.
     */
    public void setData(Cursor cursor) {
        try {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            captureName = cursor.getString(cursor.getColumnIndex("capture_name"));
            capturePath = cursor.getString(cursor.getColumnIndex("capture_path"));
            captureFullPath = cursor.getString(cursor.getColumnIndex("capture_full_path"));
            captureUrl = cursor.getString(cursor.getColumnIndex("capture_url"));
            memo = cursor.getString(cursor.getColumnIndex("memo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * imgUrl is stored in captureUrl and saveFullPath in capturePath, so later reads of those
     * getters return these arguments.
     */
    public void setData(String imgUrl, String memo, String saveFullPath, String lang, String name, String bitmapType) {
        this.captureUrl = imgUrl;
        this.memo = memo;
        this.captureName = name;
        this.lang = lang;
        this.bitmap = bitmapType;
        this.capturePath = saveFullPath;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CaptureData) {
            // Objects.equals treats two nulls as equal. For example, two records both with path
            // "a.png" and null mins are equal.
            return (Objects.equals(capturePath, ((CaptureData) o).capturePath) && Objects.equals(mins, ((CaptureData) o).mins));
        } else {
            return false;
        }
    }

}
