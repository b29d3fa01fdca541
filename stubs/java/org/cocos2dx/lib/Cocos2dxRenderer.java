/*
 * Stand-in for the game engine's (cocos2d-x) renderer, which is not served here: it only keeps
 * the time of the last frame drawn, which the launcher checks.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
	public static long mLastTickInNanoSeconds = 0;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mLastTickInNanoSeconds = System.nanoTime();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Draws nothing; cocos2d-x renders here.
	 */
	public void onDrawFrame(GL10 gl) {
		mLastTickInNanoSeconds = System.nanoTime();
	}
}
