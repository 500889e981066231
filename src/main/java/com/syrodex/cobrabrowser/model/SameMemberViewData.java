/*
 * Holds the ids, mins and profile images of a first and a second member plus an int otherCount,
 * read from a JSON object or left empty by the no-argument constructor.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class SameMemberViewData {
    /**
     * Fields have package access, so code in this package can read or set them directly as well as
     * through the getters.
     */
    String firstId, firstMins, secondId, secondMins, firstProfileImg, secondProfileImg;
    int otherCount;

    public String getFirstId() {
        return firstId;
    }

    public String getFirstMins() {
        return firstMins;
    }

    public String getSecondId() {
        return secondId;
    }

    public String getSecondMins() {
        return secondMins;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public String getFirstProfileImg() {
        return firstProfileImg;
    }

    public String getSecondProfileImg() {
        return secondProfileImg;
    }

    /**
     * Leaves all strings null and otherCount 0.
     */
    public SameMemberViewData(){

    }

    /**
     * Copies each key that is present and not JSON null. other_count is read as an int. A value
     * that cannot be converted throws, the catch prints it, and the two profile images read after
     * it stay null.
     */
    public SameMemberViewData(JSONObject jsonObject){
        try{
            if(!jsonObject.isNull("first_id"))
                this.firstId = jsonObject.getString("first_id");
            if(!jsonObject.isNull("first_mins"))
                this.firstMins = jsonObject.getString("first_mins");
            if(!jsonObject.isNull("second_id"))
                this.secondId = jsonObject.getString("second_id");
            if(!jsonObject.isNull("second_mins"))
                this.secondMins = jsonObject.getString("second_mins");
            if(!jsonObject.isNull("other_count"))
                this.otherCount = jsonObject.getInt("other_count");
            if(!jsonObject.isNull("first_profile_img"))
                this.firstProfileImg = jsonObject.getString("first_profile_img");
            if(!jsonObject.isNull("second_profile_img"))
                this.secondProfileImg = jsonObject.getString("second_profile_img");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
