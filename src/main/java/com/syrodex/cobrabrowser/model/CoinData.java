/*
 * Holds a coin amount, its display text and a link, read from JSON in the constructor. A key that
 * is missing or null leaves its field at 0 or null.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class CoinData {

    private int coin;
    private String coinText;
    private String link;

    public int getCoin() {
        return coin;
    }

    public String getCoinText() {
        return coinText;
    }

    public String getLink() {
        return link;
    }

    public CoinData(JSONObject object) {
        try {
            // A coin value getInt cannot turn into a number throws, and the catch skips coin_text
            // and link.
            if (!object.isNull("coin"))
                coin = object.getInt("coin");
            if (!object.isNull("coin_text"))
                coinText = object.getString("coin_text");
            if (!object.isNull("link"))
                link = object.getString("link");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
