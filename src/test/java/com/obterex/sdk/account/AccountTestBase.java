package com.obterex.sdk.account;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;

/**
 * An installed SDK with an open account session, and the account windows at hand.
 */
public abstract class AccountTestBase extends SdkTestBase {

    @Before
    public void openSession() {
        // Reset because it is static. The message list was cleared in the base class's @Before,
        // which runs before this one.
        seen = 0;
        install(GAME_KEY);
        ObterexAccountWrapper.setGameObject("Account");
        ObterexAccountWrapper.openSession();
        // Waiting here means every test starts with the session already open.
        await(() -> UnityPlayer.lastMessage("OnAccountOpenSession") != null);
    }

    /** The windows close while their activity is still there, before the next test. */
    @After
    public void closeWindows() {
        WindowManager.getInstance().onLogout();
    }

    private static int seen;

    /** Waits for the next Unity message of that method, after those already awaited. */
    protected static String awaitMessage(String method) {
        String[] found = new String[1];
        await(() -> {
            // The list is held locked while it is scanned by index.
            synchronized (UnityPlayer.messages) {
                for (int i = seen; i < UnityPlayer.messages.size(); i++) {
                    // Each entry holds the method at index 1 and the payload at index 2.
                    if (UnityPlayer.messages.get(i)[1].equals(method)) {
                        found[0] = UnityPlayer.messages.get(i)[2];
                        // The next call starts after this message, so two awaits of the same
                        // method return two different messages in order.
                        seen = i + 1;
                        return true;
                    }
                }
            }
            return false;
        });
        // Returns null when no such message arrives within 5 s.
        return found[0];
    }

    protected static PopupWindow topWindow() throws Exception {
        // peek() gives the head of the deque, which is the window on top.
        return ((Deque<PopupWindow>) getField(WindowManager.getInstance(), "windowStack")).peek();
    }

    protected static View view(int id) throws Exception {
        return topWindow().getContentView().findViewById(id);
    }

    protected static void type(int id, String text) throws Exception {
        ((EditText) view(id)).setText(text);
    }

    protected static void click(int id) throws Exception {
        view(id).performClick();
    }

    /** The next launch: the session comes back from storage as the session class loads it. */
    protected static void relaunchSession() throws Exception {
        // The stored session is loaded, marked Closed and marked as coming from the cache, as a
        // new launch would do. It is then made the instance before openSession runs.
        ObterexSession cached = (ObterexSession) com.obterex.sdk.utils.LocalStorageUtils.readObject("session");
        Field state = ObterexSession.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(cached, Enum.valueOf((Class) state.getType(), "Closed"));
        Field fromCache = ObterexSession.class.getDeclaredField("isFromCache");
        fromCache.setAccessible(true);
        fromCache.set(cached, true);
        setStatic(ObterexSession.class, "instance", cached);
        ObterexAccountWrapper.openSession();
    }
}
