/*
 * Hosts the native engine in a GLSurfaceView whose renderer runs continuously on the GL thread,
 * asking native code to recreate GL resources when needed and then rendering a frame. The static
 * mLoad flag and GameUnlockReceiver.IS_NEED_RELOAD, which is shared with other code, decide when
 * onDrawFrame calls surfaceCreated before render. init, run from both constructors, tries to keep
 * the EGL context across pauses; when that fails, onPause sets mLoad so resources are rebuilt on
 * the next frame.
 */
package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameUnlockReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OFAndroidView extends GLSurfaceView {
    private static final String TAG = "OFAndroidView";
	
	/**
	 * Evaluated after the super constructor but before init runs, so Log can check it; true in a
	 * layout editor preview, where logging is skipped.
	 */
	private boolean isEdit = this.isInEditMode();
    private final void Log(String txt) { if(!this.isEdit) Utils.Log(TAG, txt);}
    /**
     * Static, so it is shared by every instance: any view's init or onPause sets it and the next
     * drawn frame clears it.
     */
    private static boolean mLoad = false;

    public OFAndroidView(Context context) {
        super(context);
        init();
    }
	
	public OFAndroidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    /**
     * Initialized as a field before either constructor body runs, so init can pass it to
     * setRenderer.
     */
    private final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer () {
	@Override
	public void onSurfaceCreated (GL10 gl, EGLConfig config) {
		Log("onSurfaceCreated");
        // A new context means GL objects are gone, even where the context was to be preserved;
        // the next frame recreates them.
        GameUnlockReceiver.IS_NEED_RELOAD = true;
        mLoad = true;
    }

    @Override
    public void onSurfaceChanged (GL10 gl, final int width, final int height) {
		Log("onSurfaceChanged: width=" + width + ", height=" + height);
        OFAndroidApp.surfaceChanged_onCommonThread(width, height);
    }
    @Override
    public void onDrawFrame(GL10 gl) {
        // Reloads on first frame after init or a new context, or after an unlock or restart when
        // the context is not preserved. && binds tighter than ||, so mLoad alone forces a reload.
        if(mLoad || !preserveGLContext && GameUnlockReceiver.IS_NEED_RELOAD) {
            Log("reload mLoad = " + mLoad + " preserveGLContext = " + preserveGLContext + " IS_NEED_RELOAD  =" + GameUnlockReceiver.IS_NEED_RELOAD);
            mLoad = false;
            // Passes the flag before clearing it: right after init it is false, giving
            // surfaceCreated(false); after onSurfaceCreated both flags are true, giving
            // surfaceCreated(true).
            OFAndroidApp.surfaceCreated_onCommonThread(GameUnlockReceiver.IS_NEED_RELOAD);
            GameUnlockReceiver.IS_NEED_RELOAD = false;
        }
        OFAndroidApp.render_onCommonThread();
        }
    };

    /**
     * Set once in init; true only when the getter reports the EGL context is kept on pause.
     */
    private boolean preserveGLContext;

    private void init() {
		Log("init");
        preserveGLContext = preserveGLContextOnPause();
        mLoad = true;
        // setRenderer starts the GL thread and may be called only once per view; setRenderMode
        // must come after it.
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
		Log("onPause");
        super.onPause();
        // Without a preserved context the GL resources may be lost while paused, so the next frame
        // reloads them.
        if(!preserveGLContext)
            mLoad = true;
    }

    private boolean preserveGLContextOnPause() {
        try {
            // Looked up by reflection so that a platform lacking the method falls into the
            // NoSuchMethodException branch and returns false.
            Method preserveEGLContextOnPause = getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
            if(preserveEGLContextOnPause != null){
                preserveEGLContextOnPause.invoke(this, true);
            }
            preserveEGLContextOnPause = getClass().getMethod("getPreserveEGLContextOnPause");
            Object result = preserveEGLContextOnPause.invoke(this);
            // Compares the getter's text form, so a Boolean true yields true and a false result
            // falls through to false.
            if(result.toString().toLowerCase().compareTo("true") == 0){
                return true;
            }
        } catch (NoSuchMethodException e) {
            android.util.Log.w(TAG, "No method setPreserveEGLContextOnPause found");
        } catch (IllegalArgumentException e) {
            android.util.Log.w(TAG, "Illegal arguments passed to setPreserveEGLContextOnPause", e);
        } catch (IllegalAccessException e) {
            android.util.Log.w(TAG, "Illegal access to setPreserveEGLContextOnPause",  e);
        } catch (InvocationTargetException e) {
            android.util.Log.w(TAG, "Invokation target error", e);
        }
        
        // Reached after any caught exception or a false getter result.
        return false;
    }
}
