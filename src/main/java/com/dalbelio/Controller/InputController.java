/*
 * Forwards gamepad and joystick input to native callbacks. Buttons become numeric ids through
 * keyMap, both sticks and both triggers become float values, and the hat axes become D-pad button
 * presses. A device listener keeps the list of connected controller ids and calls nativeCconnect
 * or nativeCdisconnect as that list fills or empties. The last value sent on each axis is cached,
 * so the native side hears only about changes, and clearState zeroes that cache. The owning screen
 * must pass in its resume and pause calls, key events and generic motion events.
 */
package com.dalbelio.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbelio.Controller.inputmanagercompat.InputManagerCompat;
import com.dalbelio.doodleeverything.Game;

import java.util.ArrayList;
import java.util.HashMap;

public class InputController {

    private static final String TAG = "InputController";

    private static final void Log(String str) {
    }

    private static native void nativeCconnect();

    private static native void nativeCdisconnect();

    private static native void nativeCdown(int controllerId, int buttonId);

    private static native void nativeCup(int controllerId, int buttonId);

    private static native void nativeCstickLeft(float x, float y);

    private static native void nativeCstickRight(float x, float y);

    private static native void nativeCtriggerLeft(float v);

    private static native void nativeCtriggerRight(float v);

    private static native void nativeSetSupportJoypad(boolean isSupport);

    /**
     * Maps Android key codes to the button ids passed to nativeCdown and nativeCup; key codes
     * missing from it are ignored, except L2 and R2.
     */
    private HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();

    private InputManagerCompat mInputManager;

    /**
     * The l_ fields hold the last values sent per axis, compared against each new sample so
     * unchanged readings send nothing.
     */
    private float l_x;
    private float l_y;
    private float l_hat_x;
    private float l_hat_y;
    private float l_z_x;
    private float l_z_y;
    private float l_th_y;
    private float l_br_y;

    /**
     * Key code currently held down by the hat on each axis, or -1 when none, so the matching
     * release can be sent when the hat returns to centre.
     */
    private int l_hat_x_code;
    private int l_hat_y_code;

    private boolean isSupport = false;

    /**
     * Zeroing the cache makes the next nonzero reading count as a change, so a newly active
     * controller reports its state again from scratch.
     */
    private void clearState() {
        l_x = 0.f;
        l_y = 0.f;
        l_hat_x_code = -1;
        l_hat_y_code = -1;
        l_hat_x = 0.f;
        l_hat_y = 0.f;
        l_z_x = 0.f;
        l_z_y = 0.f;
        l_th_y = 0.f;
        l_br_y = 0.f;
        last_deviceID = -1;
    }

    /**
     * Ids of connected gamepads or joysticks; a non-empty list means the native side has been told
     * a controller is connected.
     */
    ArrayList<Integer> devices = new ArrayList<Integer>();
    private int last_deviceID = -1;

    InputManagerCompat.InputDeviceListener inputDeviceListener = new InputManagerCompat.InputDeviceListener() {

        @Override
        public void onInputDeviceAdded(int deviceId) {
            // Only controllers count, as in the startup scan.
            InputDevice dev = mInputManager.getInputDevice(deviceId);
            if (dev == null || !isNeededController(dev.getSources())) {
                return;
            }

            // Clears the cache only when this is the first controller, so a second controller does
            // not reset values the first one already sent.
            if (devices.size() == 0 && deviceId != -1) {
                clearState();
            }

            if (deviceId != -1) {
                devices.add(Integer.valueOf(deviceId));
                last_deviceID = deviceId;
            }

            // nativeCconnect runs on every accepted add, not only on the first one.
            if (devices.size() > 0) {
                nativeCconnect();
            }

        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            // Finds the index first and removes by position, so the int id is not taken as a list
            // index; one call removes one entry, so an id added twice needs two removals.
            int id = devices.indexOf(deviceId);

            if (id != -1) {
                devices.remove(id);
            }

            // Clears the cache only when the removed device was the most recently added one.
            if (deviceId == last_deviceID) {
                clearState();
            }

            // The disconnect fires only once the last listed controller is gone.
            if (devices.size() == 0) {
                nativeCdisconnect();
            }

        }
    };

    /**
     * The D-pad keys are in the table too, so hat movement converted to D-pad key codes reaches
     * the native side through the same path as real D-pad keys.
     */
    public InputController(Context context) {
        keyMap.put(KeyEvent.KEYCODE_BUTTON_A, 12);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_B, 13);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_X, 14);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_Y, 15);

        keyMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 6);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 7);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_L1, 8);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_R1, 9);

        keyMap.put(KeyEvent.KEYCODE_BUTTON_START, 4);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, 5);

        keyMap.put(KeyEvent.KEYCODE_DPAD_UP, 0);
        keyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 1);
        keyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 2);
        keyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 3);

        mInputManager = InputManagerCompat.Factory.getInputManager(context);
        // The listener is registered whatever the support flag says, so controllers plugged in
        // later are still added.
        mInputManager.registerInputDeviceListener(inputDeviceListener, null);

        isSupport = Game.getGameResource().getBoolean(
                "supportJoypad");

        nativeSetSupportJoypad(isSupport);

        // Existing controllers are scanned only when the game resource enables joypad support.
        if (isSupport) {
            findControllers();
        }

    }

    /**
     * Feeds each device already attached through the same add path used for hot-plug events, so
     * start-up and later connections keep the same rules.
     */
    void findControllers() {
        int[] deviceIds = mInputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = mInputManager.getInputDevice(deviceId);
            int sources = dev.getSources();

            if (isNeededController(sources)) {
                inputDeviceListener.onInputDeviceAdded(deviceId);
            }
        }
    }

    public void onResume() {
        mInputManager.onResume();
    }

    public void onPause() {
        mInputManager.onPause();

    }

    /**
     * Returns whether the key was handled. Button events always report controller 0, whatever
     * device sent them. L2 and R2 keys send a full trigger value of 1.0 when pressed and 0.0 when
     * released, through the same calls the analog triggers use. For example, KEYCODE_BUTTON_A
     * pressed gives nativeCdown(0, 12), while a code of -1 matches nothing and returns false.
     */
    private boolean KeyEvents(boolean down, int keyCode) {

        boolean result = false;

        Log("keyCode(" + down + "," + keyCode + ")");

        if (keyMap.containsKey(keyCode)) {
            int retId = keyMap.get(keyCode);
            result = true;
            if (down) {
                // down
                nativeCdown(0, retId);
            } else {
                // up
                nativeCup(0, retId);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            result = true;
            nativeCtriggerLeft(down ? 1.0f : 0.0f);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            result = true;
            nativeCtriggerRight(down ? 1.0f : 0.0f);
        }

        return result;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held button sends one down event, not one per auto-repeat;
        // events with device id -1 are not forwarded.
        return event.getDeviceId() != -1 && event.getRepeatCount() == 0 && KeyEvents(true, keyCode);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return event.getDeviceId() != -1 && KeyEvents(false, keyCode);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {

        boolean result = false;
        // The compat input manager sees every generic motion event first, even those that are not
        // handled below.
        mInputManager.onGenericMotionEvent(event);

        int eventSource = event.getSource();
        if (isNeededController(eventSource) && event.getAction() == MotionEvent.ACTION_MOVE) {
            // Process all historical movement samples in the batch
            final int id = event.getDeviceId();

            // Events whose device id is -1 are not processed and report false.
            if (-1 != id) {
                final int historySize = event.getHistorySize();

                // Process the movements starting from the
                // earliest historical position in the batch
                for (int i = 0; i < historySize; i++) {
                    // Process the event at historical position i
                    processJoystickInput(event, i);
                }

                // Process the current movement sample in the batch
                // (position -1)
                processJoystickInput(event, -1);

                result = true;
            }
        }

        return result;
    }

    /**
     * Reads one sample, or the current one when historyPos is -1, for each group of axes in turn:
     * left stick, hat, right stick, right trigger, left trigger. Any axis the device lacks reads
     * as 0. Each group calls native code only if its value differs from the cache.
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        // Get joystick position.
        // Many game pads with two joysticks report the position of
        // the second
        // joystick
        // using the Z and RZ axes so we also handle those.
        final InputDevice inputDevice = event.getDevice();

        float x = 0.f;
        float y = 0.f;
        if (isAxis(event, inputDevice, MotionEvent.AXIS_X)) {
            x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_X, historyPos);
        }
        if (isAxis(event, inputDevice, MotionEvent.AXIS_Y)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Y, historyPos);
        }

        if (l_x != x || l_y != y) {
            // Y is negated before sending, so pushing the stick up, which Android reports as
            // negative Y, reaches the native side as positive.
            nativeCstickLeft(x, -y);

            Log("AXIS -" + x + ":" + y);

            l_x = x;
            l_y = y;
        }

        x = 0.f;
        y = 0.f;
        if (isAxis(event, inputDevice, MotionEvent.AXIS_HAT_X)) {
            x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        }
        if (isAxis(event, inputDevice, MotionEvent.AXIS_HAT_Y)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        }

        // Hat X maps -1 to LEFT and 1 to RIGHT. From 0 to -1, KEYCODE_DPAD_LEFT is pressed and
        // stored; back to 0, the stored LEFT is released and the code reset to -1. Releasing a
        // code of -1 does nothing, because KeyEvents matches no entry for it.
        if (l_hat_x != x) {
            int keyCode = -1;

            if (Float.compare(x, -1.0f) == 0) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (Float.compare(x, 1.0f) == 0) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            }

            if (keyCode != -1) {
                KeyEvents(true, keyCode);
                l_hat_x_code = keyCode;
            } else {
                KeyEvents(false, l_hat_x_code);
            }
            l_hat_x_code = keyCode;
        }

        // Hat Y follows the same steps, with -1 mapping to UP and 1 to DOWN.
        if (l_hat_y != y) {
            int keyCode = -1;

            if (Float.compare(y, -1.0f) == 0) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
            } else if (Float.compare(y, 1.0f) == 0) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            }

            if (keyCode != -1) {
                KeyEvents(true, keyCode);
                l_hat_y_code = keyCode;
            } else {
                KeyEvents(false, l_hat_y_code);
            }
            l_hat_y_code = keyCode;
        }

        // The hat cache is updated only after both axis checks, because each check compares
        // against the previous value.
        if (l_hat_x != x || l_hat_y != y) {

            Log("AXIS_HAT -" + x + ":" + y);

            l_hat_x = x;
            l_hat_y = y;
        }

        x = 0.f;
        y = 0.f;
        if (isAxis(event, inputDevice, MotionEvent.AXIS_Z)) {
            x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z, historyPos);
        }
        if (isAxis(event, inputDevice, MotionEvent.AXIS_RZ)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ, historyPos);
        }
        if (l_z_x != x || l_z_y != y) {
            nativeCstickRight(x, -y);
            Log("AXIS_Z -" + x + ":" + y);
            l_z_x = x;
            l_z_y = y;
        }

        // The first axis the device has wins: RTRIGGER, then THROTTLE, then GAS; the left trigger
        // checks LTRIGGER, then BRAKE.
        y = 0.f;
        if (isAxis(event, inputDevice, MotionEvent.AXIS_RTRIGGER)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RTRIGGER, historyPos);
        } else if (isAxis(event, inputDevice, MotionEvent.AXIS_THROTTLE)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_THROTTLE, historyPos);
        } else if (isAxis(event, inputDevice, MotionEvent.AXIS_GAS)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_GAS, historyPos);
        }

        if (l_th_y != y) {
            nativeCtriggerRight(y);

            Log("AXIS_RT(many)-" + y);

            l_th_y = y;
        }

        y = 0.f;
        if (isAxis(event, inputDevice, MotionEvent.AXIS_LTRIGGER)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_LTRIGGER, historyPos);

        } else if (isAxis(event, inputDevice, MotionEvent.AXIS_BRAKE)) {
            y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_BRAKE, historyPos);

        }

        if (l_br_y != y) {
            Log("AXIS_LT(Many)-" + y);

            nativeCtriggerLeft(y);

            l_br_y = y;
        }
    }

    /**
     * Returns 0 below API 12, when the device has no range for the axis, or when the reading is
     * inside the flat zone. With a flat of 0.1, a reading of 0.05 becomes 0, while -0.3 passes
     * through unchanged.
     */
    private static float getCenteredAxis(MotionEvent event, InputDevice device, int axis,
            int historyPos) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
            if (range != null) {
                final float flat = range.getFlat();
                final float value = historyPos < 0 ? event.getAxisValue(axis) : event
                        .getHistoricalAxisValue(axis, historyPos);
                // Ignore axis values that are within the 'flat' region of the
                // joystick axis center.
                // A joystick at rest does not always report an absolute
                // position of(0,0).
                if (Math.abs(value) > flat) {
                    return value;
                }
            }

        }
        return 0;

    }

    /**
     * An axis counts as present only when the device gives a motion range for it from this event's
     * source.
     */
    private static boolean isAxis(MotionEvent event, InputDevice device, int axis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
            if (range != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches a source that carries all the bits of either the gamepad class or the joystick
     * class.
     */
    private static boolean isNeededController(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    @SuppressLint("NewApi")
    private final static Vibrator getVibrator(InputDevice inputDevice) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && inputDevice != null) {
            return inputDevice.getVibrator();
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no vibrator is available; otherwise vibrates for time_ms milliseconds.
     */
    public static void vibrateController(InputDevice inputDevice, int time_ms) {
        Vibrator vibrator = getVibrator(inputDevice);

        if (vibrator != null) {
            vibrator.vibrate(time_ms);
        }
    }
}
