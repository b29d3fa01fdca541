/*
 * Stand-in for the game engine's (cocos2d-x) background music, which is not served here: it only
 * keeps whether the music is paused.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxMusic {
	public static boolean paused = false;

	public static void static_pause() {
		paused = true;
		Log.i("Cocos2dxMusic", "pause");
	}

	public static void static_resume() {
		paused = false;
		Log.i("Cocos2dxMusic", "resume");
	}
}
