package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class ObterexSdkTest extends SdkTestBase {

    @Test
    public void installLoadsConfigAndCachesIt() throws Exception {
        install(GAME_KEY);
        assertTrue(ObterexSdk.isSdkInstalled());
        assertEquals("", UnityPlayer.lastMessage("OnObterexSdkInstallSuccess"));

        // The next launch reads the cached config, even with the config server gone.
        newLaunch();
        servers.stop();
        UnityPlayer.messages.clear();
        install(GAME_KEY);
        assertEquals("", UnityPlayer.lastMessage("OnObterexSdkInstallSuccess"));
    }

    @Test
    public void wrongGameKeyIsRefused() throws Exception {
        install("wrong-key");
        String error = UnityPlayer.lastMessage("OnObterexSdkInstallError");
        assertNotNull(error);
        assertEquals(ObterexError.InvalidConfigRequestData.getErrorCode(), new JSONObject(error).getInt("code"));
    }
}
