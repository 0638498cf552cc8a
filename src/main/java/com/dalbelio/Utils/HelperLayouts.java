/*
 * Owns a splash screen and a waiting screen hosted in one root FrameLayout and forwards show, hide
 * and progress calls to them. The constructor reads the real screen size, ranks the asset folders
 * under "resolution" by how close their aspect ratio is, and hands that list to SplashScreen.
 * Showing the splash blocks the waiting screen, and hiding it unblocks it. After Destroy, only
 * setProgress tolerates the nulled screens, so other calls must come before it.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HelperLayouts {
	
	private static final String TAG = "HelperLayouts";
	private static final void Log(String msg) {
		Log.e(TAG, msg);
	}
	final private Context context;
	/**
	 * Pairs of (ratio difference, asset path), sorted so the closest folder comes first, or null
	 * if the assets could not be listed.
	 */
	private ArrayList<Pair<Float, String>> ratio;
	private Utils.ScreenInfo screenInfo;
	SplashScreen splashScreen;
	WaitingScreen waitingScreen;
	final private ViewGroup rootLayout;
	
	public HelperLayouts(Context _context, FrameLayout _layout, String _typeSplash) {
		this.rootLayout = _layout;
		this.context = _context;
		screenInfo = Utils.getRealDeviceSizeInPixels(this.context);
		this.ratio = getRatio(this.context, this.screenInfo);
		splashScreen  = new SplashScreen (this.context, this.rootLayout, this.screenInfo, this.ratio, _typeSplash);
		waitingScreen = new WaitingScreen(this.context, this.rootLayout, this.screenInfo);
	}

	public void Destroy() {

		if(null != this.ratio) {
			this.ratio.clear();
			this.ratio = null;
		}
		if(null != this.waitingScreen) {
			this.waitingScreen.destroy();
			this.waitingScreen = null;
		}
		if(null != this.splashScreen) {
			this.splashScreen.destroy();
			this.splashScreen = null;
		}
	}
	
	public boolean showWaiting(boolean newState) {
		return waitingScreen.showWaiting(newState);
	}
	
	public void setProgress(float percent, String status) {
		if(null != this.splashScreen) {
			this.splashScreen.setProgress(percent, status);
		}
	}
	
	public boolean splashIsSupport() {
		return splashScreen.splashIsSupport();
	}
	
	/**
	 * The waiting screen is blocked before the splash appears and released as it hides, so both
	 * are not shown at once.
	 */
	public boolean showSplash(boolean newState) {
		if(newState) {
			waitingScreen.blockWaiting(true);
			return splashScreen.splashShow();
		} else {
			waitingScreen.blockWaiting(false);
			return splashScreen.splashHide();
		}
	}
	
	public boolean splashIsShowing() {
		return splashScreen.splashIsShowing();
	}
	
	public String getTypeSplash() {
		return splashScreen.getTypeSplash();
	}
	
	public boolean setTypeGameToSplash(String shortGameUp) {
		return splashScreen.setTypeSplash(shortGameUp);
	}
	
	/**
	 * Example: a 1080x1920 screen gives 0.5625, so "720x1280" scores 0 and "1280x720" scores about
	 * 1.215, and the first sorts ahead.
	 */
	private static ArrayList<Pair<Float, String>> getRatio(Context _context, Utils.ScreenInfo _screenInfo) {
		String[] list = null;
		try {
			list = _context.getResources().getAssets().list("resolution");
		} catch (IOException e1) {
			return null;
		}

		ArrayList<Pair<Float, String>> _ratio = new ArrayList<Pair<Float, String>>();
		float cur_ratio = (float) _screenInfo.mScreenWidth / _screenInfo.mScreenHeight;

		for(String file : list) {
			float w, h;
			try {
				// Folder names take the form "1280x720", and a name without an x or with a
				// non-number throws, is zeroed, and is skipped below.
				String[] wxh = file.toLowerCase().split("x");
				w = Float.parseFloat(wxh[0]);
				h = Float.parseFloat(wxh[1]);
			} catch (Exception e) {
				w = h = 0.0f;
			}
			if(0.0f != w && 0.0f != h) {
				float this_ratio = w / h;
				_ratio.add(new Pair<Float, String>(Math.abs(cur_ratio - this_ratio),   ("resolution/" + file + "/")));
			}
		}
		// Ascending by difference, so index 0 is the best match for the screen.
		Collections.sort(_ratio, new Comparator<Pair<Float, String>>() {
			@Override
			public int compare(Pair<Float, String> object1, Pair<Float, String> object2) {
				return (object1.first > object2.first) ? 1 : (object1.first.floatValue() == object2.first.floatValue() ? 0 : -1);
			}
		});

		return _ratio;
	}
}
