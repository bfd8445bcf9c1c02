/*
 * Tests the Unity-facing Facebook calls of ObterexFacebookWrapper, each of which answers with a
 * message named after the call and its outcome, which awaitMessage waits for; error messages are
 * JSON whose "code" matches an ObterexError. Before each test Facebook is logged out and the
 * wrapper's messages go to the "Facebook" game object; the tests that expect success first log in
 * through the account wrapper. The test FacebookSdk's nextOutcome makes the next dialog cancel or
 * fail.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.AccountTestBase;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.unity3d.ObterexFacebookWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FacebookWrapperTest extends AccountTestBase {

    @Before
    public void setGameObject() {
        // Logging out first lets the not-logged-in test rely on no Facebook user being left over
        // from an earlier test.
        LoginManager.getInstance().logOut();
        ObterexFacebookWrapper.setGameObject("Facebook");
    }

    private static void facebookLogin() {
        // Login type 2 is the Facebook login, as the social tests' account_type "Facebook" shows;
        // waiting for its success makes sure a Facebook user exists before the wrapper calls.
        ObterexAccountWrapper.login(2);
        awaitMessage("OnAccountLoginSuccess");
    }

    /**
     * Reads the numeric error code from an error message's JSON body.
     */
    private static int code(String message) throws Exception {
        return new JSONObject(message).getInt("code");
    }

    @Test
    public void everyCallFailsWhenNotLoggedIn() throws Exception {
        ObterexFacebookWrapper.getUserData();
        assertEquals(ObterexError.FacebookNotLoggedIn.getErrorCode(), code(awaitMessage("OnFacebookGetUserDataError")));
        ObterexFacebookWrapper.getGameFriends();
        assertEquals(ObterexError.FacebookNotLoggedIn.getErrorCode(), code(awaitMessage("OnFacebookGetGameFriendsError")));
        ObterexFacebookWrapper.sendGameRequest("Play with me");
        assertEquals(ObterexError.FacebookNotLoggedIn.getErrorCode(), code(awaitMessage("OnFacebookSendGameRequestError")));
        // Permission checks answer directly rather than through a message, and give false with no
        // user.
        assertFalse(ObterexFacebookWrapper.hasFriendsPermission());
    }

    @Test
    public void userDataAndFriendsOnceTheFriendsPermissionIsGranted() throws Exception {
        facebookLogin();
        ObterexFacebookWrapper.getUserData();
        JSONObject user = new JSONObject(awaitMessage("OnFacebookGetUserDataSuccess"));
        assertEquals("10203040", user.getString("uid"));
        assertEquals("https://graph.social.example/10203040/picture", user.getString("picture"));

        assertFalse(ObterexFacebookWrapper.hasFriendsPermission());
        ObterexFacebookWrapper.getGameFriends();
        // Without the friends permission the friends call fails with FacebookGetFriendsDataFailed,
        // a different code from the not-logged-in one.
        assertEquals(ObterexError.FacebookGetFriendsDataFailed.getErrorCode(), code(awaitMessage("OnFacebookGetGameFriendsError")));
        ObterexFacebookWrapper.askFriendsPermission();
        // The permission answer is the plain string "true", not JSON.
        assertEquals("true", awaitMessage("OnFacebookAskFriendsPermission"));
        assertTrue(ObterexFacebookWrapper.hasFriendsPermission());

        ObterexFacebookWrapper.getGameFriends();
        JSONArray friends = new JSONArray(awaitMessage("OnFacebookGetGameFriendsSuccess"));
        assertEquals(2, friends.length());
        assertEquals("https://graph.social.example/20304050/picture", friends.getJSONObject(0).getString("pic"));
        assertEquals("male", friends.getJSONObject(0).getString("gender"));
        // The second friend's JSON has no gender key at all rather than an empty value.
        assertFalse(friends.getJSONObject(1).has("gender"));
        ObterexFacebookWrapper.getGameInvitableFriends();
        assertEquals("Ida Invite", new JSONArray(awaitMessage("OnFacebookGetGameInvitableFriendsSuccess")).getJSONObject(0).getString("name"));
    }

    @Test
    public void gameRequestsAndShares() throws Exception {
        facebookLogin();
        ObterexFacebookWrapper.sendGameRequest("Play with me");
        // Without ids the request goes to two recipients.
        assertEquals(2, new JSONObject(awaitMessage("OnFacebookSendGameRequestSuccess")).getJSONArray("platform_ids").length());
        ObterexFacebookWrapper.sendGameRequestWithPlatformId("30405060", "Play with me");
        // With a platform id given, only that id is listed.
        assertEquals("[\"30405060\"]", new JSONObject(awaitMessage("OnFacebookSendGameRequestSuccess")).getJSONArray("platform_ids").toString());
        // nextOutcome applies to the next dialog only: the share link after the cancelled request
        // succeeds again.
        FacebookSdk.nextOutcome = FacebookSdk.Outcome.CANCEL;
        ObterexFacebookWrapper.sendGameRequest("Play with me");
        assertEquals(ObterexError.FacebookUserCanceledAction.getErrorCode(), code(awaitMessage("OnFacebookSendGameRequestError")));

        ObterexFacebookWrapper.shareLink("Title", "Description", "https://game.example/", "https://game.example/a.png");
        // The post id starts with the logged-in user's id and an underscore.
        assertTrue(new JSONObject(awaitMessage("OnFacebookShareSuccess")).getString("post_id").startsWith("10203040_"));
        // The image path names no existing file, and the share still reports success here.
        ObterexFacebookWrapper.shareImage("Caption", "", "", "/no/such/image.png");
        awaitMessage("OnFacebookShareSuccess");
        // Likewise ERROR fails just the first Open Graph share, with FacebookException; the same
        // share repeated then succeeds.
        FacebookSdk.nextOutcome = FacebookSdk.Outcome.ERROR;
        ObterexFacebookWrapper.shareOpenGraphStory("examplegame", "beat", "level", "Title", "Description", "https://game.example/", "https://game.example/a.png");
        assertEquals(ObterexError.FacebookException.getErrorCode(), code(awaitMessage("OnFacebookOpenGraphStoryShareError")));
        ObterexFacebookWrapper.shareOpenGraphStory("examplegame", "beat", "level", "Title", "Description", "https://game.example/", "https://game.example/a.png");
        awaitMessage("OnFacebookOpenGraphStoryShareSuccess");

        assertFalse(ObterexFacebookWrapper.hasPublishPermission());
        // Publish permission follows the friends pattern: false, then granted after the ask
        // answers "true".
        ObterexFacebookWrapper.askPublishPermission();
        assertEquals("true", awaitMessage("OnFacebookAskPublishPermission"));
        assertTrue(ObterexFacebookWrapper.hasPublishPermission());
    }
}
