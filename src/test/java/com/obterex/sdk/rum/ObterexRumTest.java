/*
 * Checks that real-user-monitoring events, traced through ObterexRumWrapper, the app lifecycle or
 * a network change, reach the test server's /rum endpoint, whose received events the tests read
 * from servers.rumEvents. Events wait in a queue until three are pending, until a lifecycle stop
 * or until an explicit flush. A refused batch goes back into the queue, a queue holds at most 512
 * events and sends them in batches of at most 99, and a sampling rate of zero drops an event. Each
 * test starts from a freshly installed SDK and an empty event list.
 */
package com.obterex.sdk.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.unity3d.ObterexRumWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ObterexRumTest extends SdkTestBase {

    @Before
    public void installSdk() {
        install(GAME_KEY);
        // Cleared after install so each test counts only the events it causes itself.
        servers.rumEvents.clear();
    }

    /**
     * Traces the same service-monitoring event the given number of times, one queued event per
     * call; its "200" is what the server later sees as properties.http_status.
     */
    private static void monitor(int times) {
        for (int i = 0; i < times; i++) {
            ObterexRumWrapper.traceServiceMonitoring("login", "https://game.example/login", "200", 120, 30, 400);
        }
    }

    @Test
    public void serviceMonitoringWaitsForTheThresholdThenReachesTheServer() throws Exception {
        monitor(2);
        settle();
        assertEquals(0, servers.rumEvents.size());
        monitor(1);
        // The third event reaches the threshold and all three go out together: two queued gives
        // none sent, three queued gives three sent.
        await(() -> servers.rumEvents.size() == 3);
        JSONObject event = new JSONObject(servers.rumEvents.get(0));
        assertEquals("service_monitoring", event.getString("event"));
        assertEquals("example-rum", event.getString("app_id"));
        assertEquals("200", event.getJSONObject("properties").getString("http_status"));
    }

    @Test
    public void pauseSavesResumeRestoresAndStopFlushesEachEventOnce() throws Exception {
        monitor(1);
        // The pause and the resume each add a lifecycle event, so together with the traced one
        // three events are sent, in the order asserted below.
        ObterexSdk.onPause(activity);
        ObterexSdk.onResume(activity);
        ObterexSdk.onStop(activity);
        await(() -> servers.rumEvents.size() == 3);
        assertEquals("service_monitoring", new JSONObject(servers.rumEvents.get(0)).getString("event"));
        assertEquals("app_background", new JSONObject(servers.rumEvents.get(1)).getString("event"));
        assertEquals("app_foreground", new JSONObject(servers.rumEvents.get(2)).getString("event"));
        // An event that a stop flushed leaves the queue: two more stay below the threshold.
        monitor(1);
        ObterexSdk.onStop(activity);
        await(() -> servers.rumEvents.size() == 4);
        monitor(2);
        settle();
        // Had the stop left its flushed event in the queue, that one plus these two would make
        // three and be sent; the count staying at 4 rules that out.
        assertEquals(4, servers.rumEvents.size());
    }

    @Test
    public void networkChangeTracesASwitchEvent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs any pending broadcast delivery before the flush.
        shadowOf(Looper.getMainLooper()).idle();
        // One switch event is below the threshold of three, so it is flushed by hand.
        ObterexRum.getInstance().flush();
        await(() -> !servers.rumEvents.isEmpty());
        JSONObject properties = new JSONObject(servers.rumEvents.get(0)).getJSONObject("properties");
        assertEquals("wifi", properties.getString("to_state"));
        assertEquals("wifi", NetworkChangeReceiver.getCurrentNetworkType());
    }

    @Test
    public void refusedBatchIsPutBackAndSentWithTheNextFlush() {
        servers.refused.clear();
        servers.down.add("/rum");
        // Three events reach the threshold, so a send is tried at once and refused while /rum is
        // down; refused was emptied first so an earlier refusal cannot satisfy the wait.
        monitor(3);
        await(() -> servers.refused.contains("/rum"));
        settle();
        servers.down.clear();
        assertTrue(servers.rumEvents.isEmpty());
        // Nothing new is traced, so the three events this flush sends can only be the refused
        // batch put back into the queue.
        ObterexRum.getInstance().flush();
        await(() -> servers.rumEvents.size() == 3);
        assertEquals(3, servers.rumEvents.size());
    }

    @Test
    public void queueKeepsAtMost512EventsAndSendsThemInBatchesOf99() throws Exception {
        RumEventQueue queue = new RumEventQueue("example-rum", "example.rum", "example-rum-key", "1.0", servers.url("/rum"), 1000);
        servers.logBatches.clear();
        for (int i = 0; i < 600; i++) {
            // 600 events are 88 more than the queue keeps, so 88 are dropped before the flush.
            queue.add(new RumServiceMonitoringEvent("s" + i, "u", "200", 1, 1, 1));
        }
        queue.forceFlush();
        await(() -> servers.rumEvents.size() == 512);
        assertEquals(512, servers.rumEvents.size());
        // 512 = 5 × 99 + 17; the batch sizes are sorted because the batches may arrive in any
        // order.
        assertEquals(Arrays.asList(17, 99, 99, 99, 99, 99), sorted(servers.logBatches));
    }

    private static List<Integer> sorted(List<Integer> list) {
        List<Integer> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void samplingRateZeroDropsTheEvent() throws Exception {
        // A rate of 0 for service_monitoring keeps none of the three events, although three would
        // otherwise reach the threshold; the empty list after an explicit flush shows none waited
        // in the queue.
        RumSampler.getInstance().initialize(new JSONObject("{\"service_monitoring\": 0}"));
        monitor(3);
        RumSampler.getInstance().initialize(null);
        ObterexRum.getInstance().flush();
        settle();
        assertTrue(servers.rumEvents.isEmpty());
    }
}
