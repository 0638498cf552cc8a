/*
 * Walks the activity through Robolectric's lifecycle and checks the engine log, the sound player
 * and the static flags of GameUnlockReceiver. Screen-off and user-present broadcasts are sent from
 * the activity, and the main looper is idled so the registered receiver runs before the flags are
 * read. The renderer is reached by reflection so its callbacks can be called directly.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the activity's lifecycle reaches the engine and the sound; job 24: the screen-lock receiver. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void lifecycleReachesTheEngine() {
        GameRunner game = new GameRunner().start();
        AndroidSound sound = GameService.getInstance().getAndroidSound();
        int tone = sound.addSound("sounds/tone_a.wav");
        sound.play(tone, false);
        // The load-complete callback is invoked by hand, with no pool, sample 0 and status 0,
        // before the tone is checked as playing.
        sound.onLoadComplete(null, 0, 0);
        assertTrue(sound.isPlaying(tone));

        game.controller.pause().stop();
        assertTrue(game.engineHeard("OFAndroidApp.pause()"));
        assertFalse("pausing stops the sounds", sound.isPlaying(tone));

        // The flags are static, so each is cleared before its check to see only what the next step
        // sets.
        GameUnlockReceiver.IS_NEED_RELOAD = false;
        game.controller.restart().start().resume();
        assertTrue("a restart asks for a GL reload", GameUnlockReceiver.IS_NEED_RELOAD);
        List<String> lines = game.engineLines();
        // After the restart, the resume line with false must be the newest engine line.
        assertEquals("OFAndroidApp.resume(false)", lines.get(lines.size() - 1));

        game.controller.pause().stop().destroy();
        assertTrue(game.engineHeard("OFAndroidApp.destroy()"));
    }

    @Test
    public void screenOffThenUserPresentIsAFullLockCycle() {
        GameRunner game = new GameRunner().start();
        // All three flags start false so each assertion below reflects only these two broadcasts.
        GameUnlockReceiver.IS_LOCK = false;
        GameUnlockReceiver.IS_UNLOCK = false;
        GameUnlockReceiver.IS_NEED_RELOAD = false;

        game.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameUnlockReceiver.IS_LOCK);
        assertFalse(GameUnlockReceiver.IS_UNLOCK);

        game.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // User-present clears the lock flag, leaves the unlock flag false and sets the reload
        // flag.
        assertFalse(GameUnlockReceiver.IS_LOCK);
        assertFalse(GameUnlockReceiver.IS_UNLOCK);
        assertTrue("an unlock asks for a GL reload", GameUnlockReceiver.IS_NEED_RELOAD);
    }

    @Test
    public void aNewGlContextIsReloadedThoughTheOldWasToBePreserved() {
        GameRunner game = new GameRunner().start();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(game.activity.getGLView(), "renderer");
        GameUnlockReceiver.IS_NEED_RELOAD = false;
        // A frame with no new surface reports surfaceCreated(false).
        renderer.onDrawFrame(null);
        assertTrue(game.engineHeard("OFAndroidApp.surfaceCreated(false)"));

        // Calling onSurfaceCreated, as a new GL context would, makes the next frame report
        // surfaceCreated(true) even though the reload flag was cleared.
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        assertTrue(game.engineHeard("OFAndroidApp.surfaceCreated(true)"));
    }
}
