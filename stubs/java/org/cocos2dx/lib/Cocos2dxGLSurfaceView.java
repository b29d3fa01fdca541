/*
 * Stand-in for the game engine's (cocos2d-x) GL view, which is not served here. It takes the
 * renderer and text field the launcher hands it. This host's GL thread never draws, so a thread of
 * its own calls the renderer's onDrawFrame while the game's activity is resumed and the view is not
 * paused, unless the system property engine.drawing is "false".
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText mEditText;
	private Activity mActivity;
	private volatile boolean mPaused = false;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
	}

	public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		Thread frames = new Thread(new Runnable() {
			public void run() {
				while (mActivity == null || !mActivity.isDestroyed()) {
					if (mActivity != null && mActivity.isResumed() && !mPaused && !"false".equals(System.getProperty("engine.drawing"))) {
						renderer.onDrawFrame(null);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "frames");
		frames.setDaemon(true);
		frames.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
	}

	public void setCocosAct(Activity activity) {
		mActivity = activity;
	}
}
