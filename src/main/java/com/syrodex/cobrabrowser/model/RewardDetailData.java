/*
 * Holds one reward history row with coin, date and comment strings read from a JSON object.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class RewardDetailData {
    private String coin;
    private String date;
    private String comment;

    public String getCoin() {
        return coin;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Each key has three outcomes. An absent key leaves the field null, a JSON null sets it to an
     * empty string, and any other value is stored through getString. Example: {"coin":null} gives
     * coin "" while date and comment stay null.
     */
    public RewardDetailData(JSONObject jsonObject) {
        try{
            if(jsonObject.has("coin")) {
                if(!jsonObject.isNull("coin"))
                    coin = jsonObject.getString("coin");
                else
                    coin = "";
            }
            if(jsonObject.has("date")) {
                if(!jsonObject.isNull("date"))
                    date = jsonObject.getString("date");
                else
                    date = "";
            }
            if(jsonObject.has("comment")) {
                if(!jsonObject.isNull("comment"))
                    comment = jsonObject.getString("comment");
                else
                    comment = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
