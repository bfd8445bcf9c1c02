/*
 * Holds the signed-in player's identity and game profile. The uid is set at construction, the game
 * fields arrive later through update, and reset clears everything. Until update runs, the game
 * fields read as null and the paid flag as false.
 */
package com.obterex.sdk.internal;

public class UserInfo {

    private String uid;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private boolean isPaidUser;
    private String level;
    private String vipLevel;

    public UserInfo (String uid) {
        this.uid = uid;
    }

    /**
     * Replaces all six profile fields at once and leaves uid unchanged.
     */
    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    /**
     * Unlike update, this also clears uid, so getUid returns null afterwards.
     */
    public void reset() {
        this.uid = null;
        this.gameServerId = null;
        this.gameUserId = null;
        this.gameUserName = null;
        this.level = null;
        this.vipLevel = null;
        this.isPaidUser = false;
    }

    public String getGameServerId () {
        return gameServerId;
    }

    public String getGameUserId () {
        return gameUserId;
    }

    public String getGameUserName () {
        return gameUserName;
    }

    public boolean isPaidUser () {
        return  isPaidUser;
    }

    public String getLevel () {
        return  level;
    }

    public String getUid () {
        return uid;
    }

    public String getVipLevel () {
        return vipLevel;
    }
}
