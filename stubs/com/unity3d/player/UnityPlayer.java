/*
 * Stand-in for Unity's UnityPlayer (the game engine host): UnitySendMessage records and logs each
 * message, so a host or test can read what the SDK sent to the game.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, message});
        }
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }

    /**
     * Every message sent so far, each as {gameObject, method, message}.
     */
    public static List<String[]> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clear() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
