/*
 * Stand-in for Unity's player (the engine that loads this plug-in is not part of this project).
 * UnitySendMessage prints each message and keeps it, so the example and the tests can read what
 * the game would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("Unity <- " + gameObject + "." + methodName + "(" + message + ")");
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
        }
    }

    /**
     * The message of the last call of the given method, or null.
     */
    public static String lastMessage(String methodName) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i)[1].equals(methodName)) {
                    return messages.get(i)[2];
                }
            }
        }
        return null;
    }
}
