/*
 * Turns key events from a directional-pad source into one of five direction constants and
 * remembers the most recent one, so later events that carry no new direction give back the
 * previous value.
 */
package com.dalbelio.Controller;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

public class Dpad {
    static final int UP = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int DOWN = 3;
    static final int CENTER = 4;
    
    /**
     * Holds the last recognised direction; -1 means no direction has been seen yet.
     */
    int directionPressed = -1;
    
    /**
     * Events from a source without the D-pad bit, non-key events and key codes other than the five
     * D-pad keys all leave the stored direction unchanged, so the result is the last direction
     * seen.
     */
    public int getDirectionPressed(InputEvent event) {
        if (!isDpadDevice(event)) {
            return directionPressed;
        }
        
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                directionPressed = LEFT;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                directionPressed = RIGHT;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                directionPressed = UP;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                directionPressed = DOWN;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                directionPressed = CENTER;
            }
        }
        
        return directionPressed;
    }
    
    /**
     * Requires every bit of SOURCE_DPAD in the event source, so a source that shares only some of
     * those bits does not count.
     */
    public static boolean isDpadDevice(InputEvent event) {
        // Check that input comes from a device with directional pads.
        if ((event.getSource() & InputDevice.SOURCE_DPAD)
                == InputDevice.SOURCE_DPAD) {
            return true;
        } else {
            return false;
        }
    }
    

}
