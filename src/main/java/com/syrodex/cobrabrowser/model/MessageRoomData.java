/*
 * Holds one message-room summary: member mins and id, profile image, last message and relative
 * time. It implements Serializable, and because every field is a String the whole object
 * serializes without extra code.
 */
package com.syrodex.cobrabrowser.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageRoomData implements Serializable{
    private String mins, id, profileImg, message, beforeTime;

    public String getMins() {
        return mins;
    }

    public String getId() {
        return id;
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

    /**
     * Sets only mins and id. The image, message and time stay null.
     */
    public MessageRoomData(String mins, String id){
        this.mins = mins;
        this.id = id;
    }

    /**
     * Copies the keys that are present and not JSON null. Any other field stays null.
     */
    public MessageRoomData(JSONObject jsonObject){
        try{
            if(!jsonObject.isNull("id"))
                this.id = jsonObject.getString("id");
            if(!jsonObject.isNull("profile_img"))
                this.profileImg = jsonObject.getString("profile_img");
            if(!jsonObject.isNull("mins"))
                this.mins = jsonObject.getString("mins");
            if(!jsonObject.isNull("message"))
                this.message = jsonObject.getString("message");
            if(!jsonObject.isNull("before_time"))
                this.beforeTime = jsonObject.getString("before_time");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
