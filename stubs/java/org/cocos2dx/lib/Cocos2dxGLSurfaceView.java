/*
 * Stand-in for the game engine's (cocos2d-x) GL view, which is not served here. It takes the
 * renderer and text field the launcher hands it; on this host it never draws a frame.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText mEditText;
	private Activity mActivity;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	public void setCocosAct(Activity activity) {
		mActivity = activity;
	}
}
