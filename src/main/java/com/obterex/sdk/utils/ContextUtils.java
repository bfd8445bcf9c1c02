/*
 * Holds process-wide static state for the SDK: the game id and key, the current Activity and user,
 * the foreground flag and the session. initialize sets the game identity, which the config and
 * request-signing code read. startSession creates the user and a session id, onUserInfoUpdate
 * changes that user, and endSession clears the user and session. Nothing here is synchronized, so
 * callers share one mutable set of fields.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;

import java.util.Map;

public class ContextUtils {

    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";

    private static final String LOG_TAG = ContextUtils.class.getSimpleName();

    private static String gameId;
    private static String gameKey;

    private static Activity currentActivity;
    private static UserInfo currentUser;

    private static Boolean isAppInForeground;

    private static String externalIp;

    private static String phantomFpid;

    /**
     * SessionId's structure: a + zero-padded 6-char gameId + zero-padded 12-char uid + start time in milliseconds.
     */
    private static String sessionId;
    /**
     * Stays 0 until the first createSessionId that has a user, so getSessionLength before that
     * returns the current epoch time in milliseconds.
     */
    private static long sessionStartTs;
    /**
     * Written only by getSessionLength, so it holds the time of the last length query, not
     * necessarily the real session end.
     */
    private static long sessionEndTs;

    /**
     * Must run before anything reads getGameId or getGameKey, such as ConfigUtils.makeSignature;
     * until then both return null.
     */
    public static void initialize(Activity activity, String id, String key) {
        currentActivity = activity;
        gameId = id;
        gameKey = key;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static boolean getIsAppInForeground() {
        // isAppInForeground starts as null, which counts as not in the foreground.
        return isAppInForeground != null && isAppInForeground;
    }

    public static void setIsAppInForeground(boolean enable) {
        isAppInForeground = enable;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * @deprecated getExternalIp should not be called or used.
     */
    @Deprecated
    public static String getExternalIp() {
        return externalIp;
    }

    /**
     * @deprecated setExternalIp should not be called or used.
     */
    @Deprecated
    public static void setExternalIp(String ip) {
        externalIp = ip;
    }

    public static String getPhantomFpid() {
        return phantomFpid;
    }

    public static void setPhantomFpid(String fpid) {
        phantomFpid = fpid;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static long getSessionStartTs(){
        return sessionStartTs;
    }

    public static long getSessionEndTs(){
        return sessionEndTs;
    }

    public static long getSessionLength() {
        // Reading the length also records the end time as a side effect, so calling it twice moves
        // sessionEndTs forward.
        sessionEndTs = System.currentTimeMillis();
        return sessionEndTs - sessionStartTs;
    }

    public static void startSession(String uid) {
        Log.i(LOG_TAG, "Session started");
        // A new UserInfo replaces any earlier user, discarding fields set by onUserInfoUpdate.
        currentUser = new UserInfo(uid);
        createSessionId();
    }

    public static void createSessionId() {
        // Without a user or uid nothing changes, and any earlier sessionId and start time remain.
        if (currentUser != null && currentUser.getUid() != null) {
            Log.i(LOG_TAG, "Session id created");
            // Padding replaces spaces with '0'. For example gameId "42", uid "7" and start time
            // 1000 give "a000042" + "000000000007" + "1000", that is "a0000420000000000071000".
            String gameId6 = String.format("%6s", gameId).replace(' ', '0');
            String uid12 = String.format("%12s", currentUser.getUid()).replace(' ', '0');
            sessionStartTs = System.currentTimeMillis();
            sessionId = String.format("a%s%s%d", gameId6, uid12, sessionStartTs);
        }
    }

    /**
     * Keys match the map built by ObterexSdkWrapper.logUserInfoUpdate; absent keys reach
     * UserInfo.update as null. currentUser must be set by startSession first, or the update call
     * throws a NullPointerException.
     */
    public static void onUserInfoUpdate(Map<String, String> updates) {
        String serverId = updates.get("serverId");
        String userId = updates.get("userId");
        String userName = updates.get("userName");
        String userLevel = updates.get("userLevel");
        String userVipLevel = updates.get("userVipLevel");

        boolean isPayingUser = false;
        // Only the exact value "true" marks a paying user; "TRUE" or any other value counts as
        // false.
        if (updates.containsKey("isPaidUser") &&
                updates.get("isPaidUser").equals("true")) {
            isPayingUser = true;
        }

        currentUser.update(serverId, userId, userName, userLevel, userVipLevel, isPayingUser);
        Log.i(LOG_TAG, "User information updated");
    }

    public static void clearSessionId() {
        Log.i(LOG_TAG, "Session ID cleared");
        sessionId = null;
    }

    /**
     * The start and end timestamps are left as they are; only the user, external IP and session id
     * are cleared.
     */
    public static void endSession() {
        Log.i(LOG_TAG, "Session ended");
        currentUser = null;
        externalIp = null;
        clearSessionId();
    }
}
