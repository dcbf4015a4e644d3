// Stand-in for the Unity engine's UnityPlayer, which Unity supplies at run time; not shipped in the jar.
// It only logs each message under the tag "Unity", so tests and the example can read what reached Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Real Unity calls methodName on the named GameObject; nothing is delivered here.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
