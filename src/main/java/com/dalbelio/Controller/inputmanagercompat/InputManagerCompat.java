/*
 * Puts the platform input service behind a small interface for the controller code. Factory looks
 * up the system INPUT_SERVICE and wraps it in PlatformInputManager. Device lookups and id lists go
 * straight to that service. Listener registration wraps the caller's listener in a platform
 * listener that forwards each added, changed or removed device id on the given Handler.
 */
package com.dalbelio.Controller.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Input devices and their arrival and removal, as the game's controller code uses them.
 */
public interface InputManagerCompat {

    /**
     * The caller's own callback type. PlatformInputManager feeds it the same device id the
     * platform reported, unchanged.
     */
    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);
        void onInputDeviceChanged(int deviceId);
        void onInputDeviceRemoved(int deviceId);
    }

    InputDevice getInputDevice(int id);

    int[] getInputDeviceIds();

    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    void onGenericMotionEvent(MotionEvent event);

    void onPause();

    void onResume();

    class Factory {
        /**
         * Builds a new wrapper on every call, so two calls give two objects over the same system
         * service.
         */
        public static InputManagerCompat getInputManager(Context context) {
            return new PlatformInputManager(
                    (InputManager) context.getSystemService(Context.INPUT_SERVICE));
        }
    }

    /**
     * The platform's InputManager reports devices itself, so motion events and the activity's
     * pause and resume need nothing here.
     */
    class PlatformInputManager implements InputManagerCompat {
        /**
         * The single system service behind every query and registration, fixed at construction.
         */
        private final InputManager mInputManager;

        PlatformInputManager(InputManager inputManager) {
            mInputManager = inputManager;
        }

        @Override
        public InputDevice getInputDevice(int id) {
            return mInputManager.getInputDevice(id);
        }

        @Override
        public int[] getInputDeviceIds() {
            return mInputManager.getInputDeviceIds();
        }

        @Override
        public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
            // Each call builds a fresh platform adapter that is not kept anywhere. Each of its
            // three callbacks passes the device id straight to the matching method of the caller's
            // listener.
            mInputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    listener.onInputDeviceAdded(deviceId);
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    listener.onInputDeviceChanged(deviceId);
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    listener.onInputDeviceRemoved(deviceId);
                }
            }, handler);
        }

        /**
         * Left empty because device changes already arrive through the registered listener.
         */
        @Override
        public void onGenericMotionEvent(MotionEvent event) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
