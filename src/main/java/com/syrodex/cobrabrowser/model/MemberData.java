/*
 * Carries a member's profile fields, follow state and follower count, and can be passed between
 * Android components as a Parcelable. The JSON constructor fills the fields key by key.
 * writeToParcel and the Parcel constructor must stay mirror images, writing and reading the same
 * fields in the same order with the same types, because a parcel holds values without names.
 */
package com.syrodex.cobrabrowser.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MemberData implements Parcelable {
    private String id,profileImg, leftTime, profile;
    private int followStat;
    private String mins, hashTag, memo, date, title;
    private int followerCount;
    private String followStatButtonTxt;

    public String getFollowStatButtonTxt() {
        return followStatButtonTxt;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getMemo() {
        return memo;
    }

    public String getHashTag() {
        return hashTag;
    }

    public String getMins() {
        return mins;
    }

    public String getId() {
        return id;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public String getProfile() {
        return profile;
    }

    public int getFollowStat() {
        return followStat;
    }

    /**
     * followStat and its button text are the only fields with setters, so they can be changed
     * after the object is built.
     */
    public void setFollowStat(int followStat) {
        this.followStat = followStat;
    }

    public void setFollowStatButtonTxt(String followStatButtonTxt) {
        this.followStatButtonTxt = followStatButtonTxt;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    /**
     * Every string stays null and both ints stay 0.
     */
    public MemberData(){

    }

    /**
     * Each key is copied only when it is present and not JSON null. follow_stat and follower_count
     * are read as ints. If either holds a non-numeric value, getInt throws, the catch prints it,
     * and every key after it is skipped.
     */
    public MemberData(JSONObject jsonObject){
        try{

            if(!jsonObject.isNull("id"))
                this.id = jsonObject.getString("id");
            if(!jsonObject.isNull("profile_img"))
                this.profileImg = jsonObject.getString("profile_img");
            if(!jsonObject.isNull("left_time"))
                this.leftTime = jsonObject.getString("left_time");
            if(!jsonObject.isNull("follow_stat"))
                this.followStat = jsonObject.getInt("follow_stat");
            if(!jsonObject.isNull("follow_stat_button_txt"))
                this.followStatButtonTxt = jsonObject.getString("follow_stat_button_txt");
            if(!jsonObject.isNull("profile"))
                this.profile = jsonObject.getString("profile");
            if(!jsonObject.isNull("mins"))
                this.mins = jsonObject.getString("mins");
            if(!jsonObject.isNull("hash_tag"))
                this.hashTag = jsonObject.getString("hash_tag");
            if(!jsonObject.isNull("memo"))
                this.memo = jsonObject.getString("memo");
            if(!jsonObject.isNull("follower_count"))
                this.followerCount = jsonObject.getInt("follower_count");
            if(!jsonObject.isNull("date"))
                this.date = jsonObject.getString("date");
            if(!jsonObject.isNull("title"))
                this.title = jsonObject.getString("title");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets six fields. profile, hashTag, date, title, followStat and the button text keep their
     * defaults.
     */
    public MemberData(String mins, String id, String profileImg, String memo, String leftTime, int followerCount) {
        this.mins = mins;
        this.id = id;
        this.profileImg = profileImg;
        this.memo = memo;
        this.leftTime = leftTime;
        this.followerCount = followerCount;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Inserting or reordering a field
     * on one side only shifts every later value into the wrong field. followStatButtonTxt is not
     * in the parcel, so it comes back null.
     */
    protected MemberData(Parcel in){
        this.id = in.readString();
        this.profileImg = in.readString();
        this.leftTime = in.readString();
        this.profile = in.readString();
        this.followStat = in.readInt();
        this.mins = in.readString();
        this.hashTag = in.readString();
        this.memo = in.readString();
        this.followerCount = in.readInt();
        this.date = in.readString();
        this.title = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a parcel, so
     * the field must keep this name and stay public static final.
     */
    public static final Creator<MemberData> CREATOR = new Creator<MemberData>() {
        @Override
        public MemberData createFromParcel(Parcel in) {
            return new MemberData(in);
        }

        @Override
        public MemberData[] newArray(int size) {
            return new MemberData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.profileImg);
        dest.writeString(this.leftTime);
        dest.writeString(this.profile);
        dest.writeInt(this.followStat);
        dest.writeString(this.mins);
        dest.writeString(this.hashTag);
        dest.writeString(this.memo);
        dest.writeInt(this.followerCount);
        dest.writeString(this.date);
        dest.writeString(this.title);
    }
}
