package com.dalbelio.socialnetworkimpl;

import android.content.Intent;

import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.HashMap;

/**
 * Stand-in base for the social network plug-ins, which are not part of this repository: a
 * network where nobody is signed in, so every request is answered false.
 */
public abstract class SignedOutNetwork implements ISocialNetwork {
	private HashMap<String, Object> mArgs = new HashMap<String, Object>();

	@Override
	public void createImpl(HashMap<String, Object> args) {
		mArgs = args;
	}

	/**
	 * Answers false with the caller's opaque, through the callback passed in or else through the
	 * one that createImpl received under callbackName.
	 */
	protected void refuse(ISocialNetworkCallback callback, String callbackName, String resultKey, long opaque) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put(resultKey, false);
		result.put("opaq", opaque);
		result.put("msg", "");
		if (callback == null)
			callback = (ISocialNetworkCallback) mArgs.get(callbackName);
		if (callback != null)
			callback.callback(result);
	}

	@Override
	public boolean isConnect() {
		return false;
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume(String appId) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
