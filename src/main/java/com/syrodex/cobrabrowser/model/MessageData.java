/*
 * Holds one chat message: sender, profile image and id, text, relative time and message number.
 * The five-argument constructor sets every field except messageNo. The JSON constructor copies
 * each key that is present and not null, and a read that throws skips the keys after it.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class MessageData {
    private String who, profileImg, profileId, message, beforeTime, messageNo;

    public String getWho() {
        return who;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getMessage() {
        return message;
    }

    public String getBeforeTime() {
        return beforeTime;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public MessageData(String who, String profileImg, String profileId, String message, String beforeTime){
        this.who = who;
        this.profileImg = profileImg;
        this.profileId = profileId;
        this.message = message;
        this.beforeTime = beforeTime;
    }

    /**
     * Fields whose keys are missing or JSON null stay null, never empty strings.
     */
    public MessageData(JSONObject jsonObject){
        try {
            if(!jsonObject.isNull("who"))
                this.who = jsonObject.getString("who");
            if(!jsonObject.isNull("profile_img"))
                this.profileImg = jsonObject.getString("profile_img");
            if(!jsonObject.isNull("profile_id"))
                this.profileId = jsonObject.getString("profile_id");
            if(!jsonObject.isNull("message"))
                this.message = jsonObject.getString("message");
            if(!jsonObject.isNull("before_time"))
                this.beforeTime = jsonObject.getString("before_time");
            if(!jsonObject.isNull("message_no"))
                this.messageNo = jsonObject.getString("message_no");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
