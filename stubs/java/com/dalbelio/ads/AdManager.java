package com.dalbelio.ads;

import android.app.Activity;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.Map;

/**
 * Stand-in for the ad plug-in, which is not part of this repository: an ad service with nothing to
 * show. It keeps what init hands it; every has* query answers false and points are 0.
 */
public class AdManager extends IAdsManager {
	private Activity mActivity;
	private Map<String, String> mParams;
	private Map<Integer, IAdsManagerCallback> mCallbacks;

	@Override
	public void init(Activity activity, Map<String, String> params, Map<Integer, IAdsManagerCallback> callbacks) {
		mActivity = activity;
		mParams = params;
		mCallbacks = callbacks;
	}
}
