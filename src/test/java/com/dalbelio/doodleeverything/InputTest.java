/*
 * Drives input into a started game and checks the lines the engine log gains. Back goes through
 * the activity's onKeyDown. Touches go to the GL view, which refuses a touch right after start and
 * accepts one after the main looper has idled for three seconds. A gamepad is registered with the
 * InputManager before the game starts, so the start can report it connected, and its button and
 * stick events are then sent through onKeyDown, onKeyUp and onGenericMotionEvent.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;

/** Jobs 6, 7 and 8: touches, keys, Back and a game controller reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Device id given both to the registered pad and to every key and motion event below, so that
     * each event resolves to that device.
     */
    private static final int PAD = 7;

    @Test
    public void backReachesTheEngine() {
        GameRunner game = new GameRunner().start();

        // onKeyDown must report the Back press as handled, and the engine log must then hold the
        // backPressed line.
        assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.engineHeard("OFAndroidApp.backPressed()"));
    }

    @Test
    public void touchesReachTheEngineAfterTheStartDelay() {
        GameRunner game = new GameRunner().start();
        View glView = game.activity.getGLView();
        long now = SystemClock.uptimeMillis();

        // Right after start the view returns false for a touch and the engine logs no touch line
        // at all.
        assertFalse(glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 6f, 0)));
        assertFalse(game.engineHeard("OFAndroidApp.touch"));

        // Advancing the main looper clock by three seconds runs whatever is scheduled in that
        // span; after it the same kind of event is consumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0)));
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30f, 40f, 0));
        List<String> lines = game.engineLines();
        // One down, move and up must yield these four lines: a touchDown with 0 and one with -1
        // for the press at 10, 20, then moved and up at 30, 40. containsAll ignores their order
        // and any other lines in the log.
        assertTrue(lines.containsAll(Arrays.asList("OFAndroidApp.touchDown(0, 10, 20)", "OFAndroidApp.touchDown(-1, 10, 20)",
                "OFAndroidApp.touchMoved(0, 30, 40)", "OFAndroidApp.touchUp(0, 30, 40)")));
    }

    @Test
    public void controllerButtonsAndSticksReachTheEngine() {
        InputManager inputManager = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        // The pad must exist before start(), because the test expects the start itself to log
        // nativeCconnect. Both axes range from -1 to 1 with a flat region of 0.1, so the Y value
        // of 0.05 sent below lies inside that region.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(PAD).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
                .build());
        GameRunner game = new GameRunner().start();
        assertTrue(game.engineHeard("InputController.nativeCconnect()"));

        long now = SystemClock.uptimeMillis();
        KeyEvent buttonA = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, PAD, 0);
        assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, buttonA));
        // changeAction copies the down event with ACTION_UP, keeping its device id and key code.
        assertTrue(game.activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.changeAction(buttonA, KeyEvent.ACTION_UP)));

        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, 0.05f);
        // A one-pointer ACTION_MOVE from the joystick source with device id PAD, carrying X 0.5
        // and Y 0.05.
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, pointer, coords,
                0, 0, 1f, 1f, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric keeps an event's device apart from its id.
        shadowOf(stick).setDevice(InputDevice.getDevice(PAD));
        assertTrue(game.activity.onGenericMotionEvent(stick));

        // Button down and up must both reach the engine, with the same arguments.
        assertTrue(game.engineHeard("InputController.nativeCdown(0, 12)"));
        assertTrue(game.engineHeard("InputController.nativeCup(0, 12)"));
        // Y within the flat region reads as 0, so only X moves the stick.
        assertTrue(game.engineHeard("InputController.nativeCstickLeft(0.5, -0)"));
    }
}
