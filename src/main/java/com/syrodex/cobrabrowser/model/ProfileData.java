/*
 * Serializable holder of an id, profile, pw and reward code, set once in the constructor and
 * exposed only through getters.
 */
package com.syrodex.cobrabrowser.model;

import java.io.Serializable;

public class ProfileData  implements Serializable{
    private String id, profile, pw, rewardCode;

    /**
     * Arguments are stored as given, with no checks.
     */
    public ProfileData(String id, String profile, String pw, String rewardCode){
        this.id = id;
        this.profile = profile;
        this.pw = pw;
        this.rewardCode = rewardCode;
    }

    public String getId() {
        return id;
    }

    public String getProfile() {
        return profile;
    }

    public String getPw() {
        return pw;
    }

    public String getRewardCode() {
        return rewardCode;
    }
}
