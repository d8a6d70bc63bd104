// Stand-in for Unity's player (not rebuilt): a message to a scene object is logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
	}
}
