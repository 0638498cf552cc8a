/*
 * Checks the permission prompts of the first launches. The first test builds the activity itself
 * instead of calling start(), so requests stay pending and can be answered one at a time; the
 * second sets the launch counter so that no prompt appears.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the game waits for the permissions in needed_permissions on the first launches. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Test
    public void gameStartsOnlyOnceEveryPermissionIsAnswered() {
        GameRunner game = new GameRunner();
        game.controller = Robolectric.buildActivity(GameActivity.class).setup();
        game.activity = game.controller.get();

        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(game.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(GameRunner.gameStartedFor(game.activity));

        // Denying the first permission does not stop the flow: the next one is requested and the
        // game still waits.
        game.answerLastRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(game.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(GameRunner.gameStartedFor(game.activity));

        game.answerLastRequest(PackageManager.PERMISSION_GRANTED);
        // Granting the last pending request starts GameService for this activity, and the engine's
        // init line is logged.
        assertTrue(GameRunner.gameStartedFor(game.activity));
        assertTrue(game.engineHeard("OFAndroidApp.init("));
    }

    @Test
    public void fromTheThirdLaunchNothingIsAsked() {
        // A stored count of 3 is the third launch, when nothing is requested and the game starts
        // at once.
        Game.getGameResource().setSetting("game_is_starting", 3);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(GameRunner.gameStartedFor(activity));
    }
}
