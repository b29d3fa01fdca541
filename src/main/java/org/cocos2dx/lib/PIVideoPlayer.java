/*
 * Plays a video file full screen over the game and hands control back when it ends, funnelling
 * every request through one Handler so player and view work run on that handler's thread. Public
 * calls post PLAY, STOP, USER_STOP or INIT; play() hides mGLView, reuses or creates the shared
 * MediaPlayer, adds a tagged SurfaceView to layout_2 and calls nativeStart(). The file is only
 * prepared once that surface exists, and starts when prepared. Completion, a stop, or any open or
 * prepare failure all post PLAY_OK, which removes the view, calls nativeFinish(), shows mGLView,
 * releases the player and resumes music.
 */
package org.cocos2dx.lib;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.sollera.ios.sxd.Road2Immortal;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PIVideoPlayer {

    private static Handler handler;
    private static MediaPlayer mediaPlayer = null;
    public static SurfaceView surfaceView;
    /**
     * Set by play() and read later by the surface callback, which is where the data source is
     * actually attached.
     */
    public static FileDescriptor fd;

    /**
     * When true, USER_STOP messages are ignored; STOP is unaffected.
     */
    private static boolean noSkip = false;

    public static void setNoSkip(boolean ns)
    {
        noSkip = ns;
    }

    public static boolean getNoSkip()
    {
        return noSkip;
    }

	private static native void nativeStart();
	private static native void nativeFinish();

	/**
	 * Message codes read by the handler; PLAY_OK serves both as the normal end of playback and as
	 * the failure signal.
	 */
	final public static int PLAY 		= 0;
	final public static int STOP 		= 1;
	final public static int USER_STOP 	= 2;
	final public static int PLAY_OK     = 3;
    /**
     * INIT has no case, so it only makes sure the handler exists.
     */
    final public static int INIT        = 4;

	public static void playMovieWithFile(String path) {
		Message msg = new Message();
		msg.what = PLAY;
        
        // The path is concatenated directly after the cache directory with no separator added, so
        // any separator must already be in one of the parts.
        String str = new String(PIJniCommon.getCacheDir());
        str += path;
		msg.obj = str;
		instancehandler().sendMessage(msg);
	}

	public static void cancelPlaying() {
		instancehandler().sendEmptyMessage(STOP);
	}

	public static void userCancelPlaying() {
		instancehandler().sendEmptyMessage(USER_STOP);
	}

	/**
	 * Throws if no video has been played yet or the last one finished or was stopped, since
	 * mediaPlayer is null then.
	 */
	public static boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

    /**
     * Handler(Callback) binds to the looper of the thread that first calls instancehandler(), so
     * calling this early from the UI thread fixes where all later player and view work runs.
     */
    public static void init() {
        instancehandler().sendEmptyMessage(INIT);
    }

	private static void play(Message msg) {
		Cocos2dxMusic.static_pause();
		Log.w("PIVideoPlayer", "######## PLAY:" + msg.obj);

		Road2Immortal.mGLView.setVisibility(View.GONE);

		if(mediaPlayer == null) {
			// Created once and kept until PLAY_OK releases it; the listeners below are attached
			// only here.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(PIVideoPlayer.PLAY_OK);
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Fires after the synchronous prepare() in surfaceCreated, so playback starts
					// only once the surface is ready.
					mediaPlayer.start();
				}
			});			
		}

		// A player that played before is reset, so it takes the new data source.
		if(mediaPlayer.isPlaying()){
		    mediaPlayer.pause();
		}
		mediaPlayer.reset();
		
		surfaceView = new SurfaceView(Road2Immortal.context);
	    SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    // Push-buffer surfaces were required by older Android releases for MediaPlayer output.
	    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    try
	    {
	        FileInputStream fis = new FileInputStream((String)msg.obj);
	        // If the file can't be opened, nothing plays and the game comes back as after a video.
	        fd = fis.getFD();
	    } catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	        handler.sendEmptyMessage(PLAY_OK);
	        return;
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	        handler.sendEmptyMessage(PLAY_OK);
	        return;
	    }
	
	    SurfaceHolder.Callback callback = new SurfaceHolder.Callback()
	    {
	        @Override
	        public void surfaceDestroyed(SurfaceHolder holder) { }
	        
	        @Override
	        public void surfaceCreated(SurfaceHolder holder)
	        {
	            try
	            {
	                // Runs only after the SurfaceView is attached to layout_2 and its surface is
	                // created, so the display holder is valid here.
	                mediaPlayer.setDataSource(fd);
	                mediaPlayer.setDisplay(holder);
	                mediaPlayer.prepare();
	            } catch (IllegalArgumentException e)
	            {
	                e.printStackTrace();
	                handler.sendEmptyMessage(PLAY_OK);
	            } catch (IllegalStateException e)
	            {
	                e.printStackTrace();
	                handler.sendEmptyMessage(PLAY_OK);
	            } catch (IOException e)
	            {
	                e.printStackTrace();
	                handler.sendEmptyMessage(PLAY_OK);
	            }
	        }
	        @Override
	        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
	    };
	    surfaceHolder.addCallback(callback);
		surfaceView.setTag("mediaview");
	    // Removes any earlier video view so at most one "mediaview" remains in layout_2.
	    Road2Immortal.layout_2.removeView(Road2Immortal.layout_2.findViewWithTag("mediaview"));
	    Road2Immortal.layout_2.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Called right after the view is attached, before the surface exists or playback starts.
		nativeStart();
	}

	public static Handler instancehandler() {
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                    	default:
                    		break;
					
                        case PLAY:
							play(msg);
                    		break;
							
                        // A stopped video ends as a finished one does, so the game comes back.
                        case STOP:
                            // Pausing is enough here; the PLAY_OK case then resets and releases
                            // the player.
                            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                handler.sendEmptyMessage(PLAY_OK);
                            }
                            break;

                        case USER_STOP:
                            // A user skip is ignored while noSkip is set; STOP always stops.
                            if(mediaPlayer != null && mediaPlayer.isPlaying() && !getNoSkip()) {
                                mediaPlayer.pause();
                                handler.sendEmptyMessage(PLAY_OK);
                            }
                            break;
							
						case PLAY_OK:
						{
							// Cleanup order: remove the surface, notify native code, show mGLView
							// again, then drop the player so the next PLAY creates a fresh one.
							Road2Immortal.layout_2.removeView(Road2Immortal.layout_2.findViewWithTag("mediaview"));
							nativeFinish();
							Road2Immortal.mGLView.setVisibility(View.VISIBLE);
							surfaceView = null;
							mediaPlayer.reset();
							mediaPlayer.release();
                            mediaPlayer = null;
							System.gc();
							Cocos2dxMusic.static_resume();
						}
							break;
                    }
                    return false;
                }
            });
        }
        return handler;
    }
	
}
