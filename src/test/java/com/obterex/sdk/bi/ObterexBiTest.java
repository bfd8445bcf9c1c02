/*
 * Checks that BI events traced through the wrapper reach the server with the common attributes. A
 * refused event is kept until the stop lifecycle call and then sent, while event data that isn't
 * valid JSON is dropped. Each test installs the SDK and empties the recorded events first.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.unity3d.ObterexBiWrapper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObterexBiTest extends SdkTestBase {

    @Before
    public void installSdk() {
        install(GAME_KEY);
        // Clearing after install means the assertions see only the events this test traces.
        servers.biEvents.clear();
    }

    @Test
    public void gameEventReachesTheServerWithTheCommonAttributes() throws Exception {
        // Logging the login first is what makes the user id appear on the traced event.
        ObterexSdk.logUserLogin("10001");
        ObterexBiWrapper.traceEvent("level_up", "{\"level\":3}");
        await(() -> !servers.biEvents.isEmpty());
        assertEquals(1, servers.biEvents.size());
        JSONObject event = new JSONObject(servers.biEvents.get(0));
        assertEquals("level_up", event.getString("event"));
        assertEquals("example.bi", event.getString("app_id"));
        assertEquals(ContextUtils.getSessionId(), event.getString("session_id"));
        assertEquals("10001", event.getString("user_id"));
        assertEquals(3, event.getJSONObject("properties").getInt("level"));
    }

    @Test
    public void refusedEventIsKeptOverPauseAndSentAtStop() throws Exception {
        servers.refused.clear();
        servers.down.add("/bi");
        ObterexBiWrapper.traceEvent("level_up", "{}");
        await(() -> servers.refused.contains("/bi"));
        // settle lets the refused send finish before the endpoint comes back. The event can then
        // reach the server only through the later pause, resume and stop calls.
        settle();
        servers.down.clear();
        ObterexSdk.onPause(activity);
        ObterexSdk.onResume(activity);
        ObterexSdk.onStop(activity);
        await(() -> !servers.biEvents.isEmpty());
        assertEquals("level_up", new JSONObject(servers.biEvents.get(0)).getString("event"));
    }

    @Test
    public void malformedEventDataIsDropped() {
        // The data is not valid JSON, and the check below expects that nothing reaches the server.
        ObterexBiWrapper.traceEvent("level_up", "{level:");
        settle();
        assertTrue(servers.biEvents.isEmpty());
    }
}
