/*
 * Bridges Java lifecycle, touch and media events to native engine functions. Most public
 * *_onCommonThread wrappers wrap the call in a Runnable and pass it to invokeOnCommonThread, which
 * queues it on the game's GL view when GameActivity and its view exist and otherwise runs it at
 * once on the calling thread. The destroy, surfaceCreated, surfaceChanged and render wrappers call
 * native code directly instead; the last three are called from the view's renderer, which already
 * runs on the GL thread.
 */
package com.dalbelio.openframeworks;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameActivity;

public class OFAndroidApp {
	private final static String TAG = "OFAndroidApp";

	private final static void  Log(String txt) { Utils.Log(TAG, txt);}

	public static void init_onCommonThread(final Object context, final String path) {
		// Arguments are captured as final locals because the Runnable may run later on another
		// thread.
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.init(context, path);
			}
		});
	}
	
	public static void destroy_onCommonThread() {
		// Runs at once on the caller's thread, unlike pause and resume, so it does not wait behind
		// events already queued on the GL thread.
		OFAndroidApp.destroy();
	}
	
	public static void pause_onCommonThread() {
		invokeOnCommonThread(new Runnable() {

			@Override
			public void run() {
				OFAndroidApp.pause();
			}
		});
	}
	public static void resume_onCommonThread(final boolean bNewEvent) {
		invokeOnCommonThread(new Runnable() {

			@Override
			public void run() {
				OFAndroidApp.resume(bNewEvent);
			}
		});
	}
	
	public static void surfaceCreated_onCommonThread(boolean recreating) {
		// Not queued: OFAndroidView's renderer calls this from the GL thread itself.
		surfaceCreated(recreating);
	}
	public static void surfaceChanged_onCommonThread(int w, int h) {
		surfaceChanged(w,h);
	}
	public static void render_onCommonThread() {
		render();
	}
	public static void touchMoved_onCommonThread(final int index, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchMoved(index, x, y);
			}
		});
	}
	public static void touchDown_onCommonThread(final int index, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchDown(index, x, y);
			}
		});
	}
	public static void touchUp_onCommonThread(final int index, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.touchUp(index, x, y);
			}
		});
	}
	
	
	public static void playerCompleted_onCommonThread(final long nativePlayer) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.playerCompleted(nativePlayer);
			}
		});
	}
	
	/**
	 * The boolean from native backPressed is not passed back, since the call may run later on the
	 * GL thread.
	 */
	public static void backPressed_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.backPressed();
			}
		});
	}
	
	public static void changeUser_onCommonThread(final String name) {
		invokeOnCommonThread(new Runnable() {
			@Override
			public void run() {
				OFAndroidApp.changeUser(name);
			}
		});
	}

    // Runs on the GL thread when the view exists, otherwise on the caller's thread
    public static void invokeOnCommonThread(Runnable r) {
        // Records whether r was queued; if not, r runs synchronously before this method returns.
        boolean result = false;
        GameActivity activity = GameActivity.getInstance();
        if (activity != null) {
            OFAndroidView view = activity.getGLView();
            if (view != null) {
                // queueEvent runs r later on the GL thread, so this method can return before r has
                // run.
                view.queueEvent(r);
                result = true;
            }
        }
        if (!result) {
            r.run();
        }
    }
	
	/**
	 * Native methods bound through JNI; calling one before the library defining it is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private static native boolean  backPressed();
	private static native void 	   changeUser(String path);
	
	private static native void surfaceCreated(boolean context_recreated);
	private static native void surfaceChanged(int w, int h);
	public static  native void render();
	
	private static native void destroy();
	private static native void pause();
	private static native void resume(boolean bNewEvent);
	private static native void init(Object context, String path);
	
	private static native void touchMoved(int index, float x, float y);
	private static native void touchDown(int index, float x, float y);
	private static native void touchUp(int index, float x, float y);

	private static native void playerCompleted(long nativePlayer);
}
