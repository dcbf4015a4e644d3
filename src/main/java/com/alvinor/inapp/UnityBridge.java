/*
 * Forwards browser events to Unity through UnityPlayer.UnitySendMessage, addressed to the game
 * object named RECEIVER_OBJECT, with the enum constant's name as the method to call.
 */
package com.alvinor.inapp;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge {
    public static final String RECEIVER_OBJECT = "InAppBrowserBridge";

    public enum EventType {
        JSCallback, StartedLoading, FinishedLoading, LoadingError, Closed
    }

    public static void sendEvent(EventType type, String message) {
        UnityPlayer.UnitySendMessage(RECEIVER_OBJECT, type.name(), message);
    }

    /**
     * If building the JSON fails, the failure is logged and whatever keys were added are still
     * sent.
     */
    public static void sendLoadingErrorEvent(String url, String description) {
        JSONObject error = new JSONObject();
        try {
            error.put("url", url);
            error.put("error", description);
        } catch (JSONException e) {
            Log.e("InAppBrowser", "Can't build the LoadingError message", e);
        }
        sendEvent(EventType.LoadingError, error.toString());
    }
}
