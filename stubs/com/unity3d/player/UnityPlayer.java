// Stand-in for Unity's player class (com.unity3d.player), the host program that loads this code.
// Unity is not rebuilt: this holds the running activity and prints and keeps, in order, each
// message that the code sends to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** What reached the game, one "gameObject method message" line each. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("UnitySendMessage: " + line);
        messages.add(line);
    }
}
