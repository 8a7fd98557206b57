// Stand-in for the Unity engine's UnityPlayer, which the engine brings; only what the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	
	public static Activity currentActivity;
	
	/**
	 * The engine calls the named method of the named GameObject; here the call is logged, so that a run
	 * shows what reaches the game.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
	}
}
