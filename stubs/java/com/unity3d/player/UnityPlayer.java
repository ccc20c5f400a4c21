/*
 * Stand-in for Unity's player, the engine that hosts this plug-in; Unity itself is not here. It
 * keeps the activity that created it as currentActivity, and UnitySendMessage, which in Unity
 * calls a method of a scene object, writes the message to the Android log (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
