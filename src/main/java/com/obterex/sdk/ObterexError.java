/*
 * Holds the error codes shared by the modules, each with a four-digit code string and an English
 * message. getErrorCode gives the code as an int, and getLocalizedErrorMsg looks the message up
 * under a resource key built from the code string. fromCode maps an int back to its constant,
 * falling back to ErrorUnspecific. toJsonString is how an error is passed on as text, with code,
 * message and extra.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors shared by every module. Each code has a localizable message named fp__error_<code> in
 * the resources; the account servers answer with these codes in "error".
 */
public enum ObterexError {
    /**
     * The leading digits group the codes: 01xx for the SDK and config, 11xx for accounts, 20xx for
     * Google billing and the payment server, 21xx for packages, 22xx for Facebook, 23xx for Google
     * sign-in, and 9999 as the catch-all.
     */
    SdkNotInstall("0100", "Obterex SDK is not installed."),
    ReflectionError("0101", "The module or method called is not available."),
    InvalidConfigRequestData("0102", "The config server refused the request."),
    FailedToParseConfig("0103", "Failed to parse the config."),
    FailedToConnectToConfigServer("0104", "Failed to connect to the config server."),

    FailedToConnectToAccountServer("1101", "Failed to connect to the account server."),
    FailedToParseAccountResponse("1102", "Failed to parse the account server's response."),
    UserNotLoggedIn("1103", "User is not logged in."),
    UnknownAccountType("1104", "Unknown account type."),
    BadPlatformType("1105", "Bad platform type."),
    EmailNotFound("1106", "Email not found."),
    FailedChangePassword("1107", "Failed to change the password."),
    FailedToBindWithSocialID("1108", "Failed to bind with the social account."),
    AccountBoundToOther("1109", "This account is bound to another account."),
    FacebookAccountBoundToOther("1110", "This Facebook account is bound to another account."),
    VkAccountBoundToOther("1111", "This VK account is bound to another account."),
    GooglePlusAccountBoundToOther("1112", "This Google account is bound to another account."),
    WrongPassword("1113", "Wrong email or password."),
    EmailAlreadyRegistered("1114", "This email is already registered."),
    InvalidSession("1115", "The session is invalid or has expired."),

    InitGoogleIabFailed("2001", "Failed to initialize Google in-app billing."),
    GoogleIabFailedToBuy("2002", "Failed to buy the item."),
    GoogleIabUserCanceled("2003", "The purchase was cancelled."),
    GoogleIabAlreadyOwned("2004", "The item is already owned."),
    GoogleIabItemUnavailable("2005", "The item is unavailable."),
    FailedToConnectPaymentServer("2006", "Failed to connect to the payment server."),
    UnsuccessfulPaymentResponsedata("2007", "The payment server refused the purchase."),
    GoogleIabFailedToConsume("2008", "Failed to consume the purchase."),

    NonSuccessGetLocalPackagesResponse("2101", "The payment server refused the package request."),
    ErrorParsingGetLocalPackagesResponse("2102", "Failed to parse the packages."),
    ErrorSendingGetLocalPackagesRequest("2103", "Failed to load the packages."),

    FacebookUserCanceledAction("2201", "The Facebook action was cancelled."),
    FacebookException("2202", "Facebook reported an error."),
    FacebookNotLoggedIn("2203", "Not logged in to Facebook."),
    FacebookGetUserDataFailed("2204", "Failed to get the Facebook user's data."),
    FacebookGetFriendsDataFailed("2205", "Failed to get the Facebook friends."),

    GooglePlusCurrentPersonIsNull("2301", "No Google user is signed in."),
    GooglePlusConnectionFailed("2302", "Google sign-in failed."),

    ErrorUnspecific("9999", "An error occurred.");

    /**
     * The code is kept as a string so its leading zeros stay in the resource key; "0104" gives
     * fp__error_0104, while getErrorCode gives 104.
     */
    private final String code;
    private final String errorMsg;
    private String extra;

    ObterexError(String code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        // parseInt drops the leading zeros, so "0100" becomes 100.
        return Integer.parseInt(code);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLocalizedErrorMsg() {
        return ObterexSdkUtils.getLocalizedMessage("fp__error_" + code);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * An unknown code gives ErrorUnspecific.
     */
    public static ObterexError fromCode(int code) {
        // This is a linear scan on the parsed ints: fromCode(104) finds
        // FailedToConnectToConfigServer, and a code with no constant, such as 5, falls through to
        // ErrorUnspecific.
        for (ObterexError error : values()) {
            if (error.getErrorCode() == code) {
                return error;
            }
        }
        return ErrorUnspecific;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // The code goes out as a JSON number, so "0104" is written as 104.
            json.put("code", getErrorCode());
            json.put("message", errorMsg);
            // org.json removes a key that is put with a null value, so an error with no extra has
            // no "extra" key at all.
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // This gives, for example, SdkNotInstall(0100).
        return name() + "(" + code + ")";
    }
}
