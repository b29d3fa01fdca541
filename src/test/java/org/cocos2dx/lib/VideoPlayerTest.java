/*
 * Enters the game as a guest, writes a 64-byte intro.mp4 into resDir and plays it through
 * PIVideoPlayer. Device's media player plays any file for VIDEO_MILLIS, and pump creates the
 * video's surface. While playing, the GL view is hidden and music paused. assertGameBack checks
 * both are restored after play ends, is skipped, is cancelled or finds no file, and that each
 * ending adds one finish message.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;

import com.sollera.ios.sxd.AppTest;
import com.sollera.ios.sxd.Road2Immortal;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** A video from the cache folder played over the game; skips; the game comes back after it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends AppTest {
    @Test
    public void playSkipAndFinish() throws Exception {
        device();
        device.launch();
        see("游客试玩 >>");
        tap("游客试玩 >>");
        try (FileOutputStream video = new FileOutputStream(new File(Road2Immortal.resDir, "intro.mp4"))) {
            // The bytes do not matter, as the stub player decodes nothing.
            video.write(new byte[64]);
        }

        SurfaceView video = play();
        assertEquals(View.GONE, Road2Immortal.mGLView.getVisibility());
        assertTrue(Cocos2dxMusic.paused);
        assertTrue(said("engine: video start"));
        assertTrue(PIVideoPlayer.isPlaying());
        // With no-skip set, a user cancel is ignored and play runs until the stub duration passes.
        PIVideoPlayer.setNoSkip(true);
        PIVideoPlayer.userCancelPlaying();
        device.pump(100);
        assertTrue(PIVideoPlayer.isPlaying());

        device.pump(Device.VIDEO_MILLIS + 500);
        assertNull(Road2Immortal.layout_2.findViewWithTag("mediaview"));
        assertTrue(said("engine: video finish"));
        assertEquals(View.VISIBLE, Road2Immortal.mGLView.getVisibility());
        assertFalse(Cocos2dxMusic.paused);

        play();
        PIVideoPlayer.setNoSkip(false);
        PIVideoPlayer.userCancelPlaying();
        device.pump(100);
        assertGameBack(2);
        // A cancel with nothing playing adds no finish message: after one more play the count is
        // only 3.
        PIVideoPlayer.cancelPlaying();
        device.pump(100);

        play();
        PIVideoPlayer.cancelPlaying();
        device.pump(100);
        assertGameBack(3);
        play();
        assertTrue(PIVideoPlayer.isPlaying());
        device.pump(Device.VIDEO_MILLIS + 500);
        assertGameBack(4);

        // A missing file also ends with the game back and one more finish message.
        PIVideoPlayer.playMovieWithFile("missing.mp4");
        device.pump(200);
        assertGameBack(5);
    }

    /** The video view is gone and the game, its music and the engine are back, for the given time. */
    private void assertGameBack(int finishes) {
        assertNull(Road2Immortal.layout_2.findViewWithTag("mediaview"));
        assertEquals(View.VISIBLE, Road2Immortal.mGLView.getVisibility());
        assertFalse(Cocos2dxMusic.paused);
        // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of occurrences.
        assertEquals(finishes, out.toString(java.nio.charset.StandardCharsets.UTF_8).split("engine: video finish", -1).length - 1);
    }

    private SurfaceView play() {
        PIVideoPlayer.playMovieWithFile("intro.mp4");
        device.pump(200);
        return (SurfaceView) Road2Immortal.layout_2.findViewWithTag("mediaview");
    }
}
