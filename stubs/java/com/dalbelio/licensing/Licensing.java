package com.dalbelio.licensing;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the licence-server plug-in, which is not part of this repository: it always
 * refuses the licence, whatever it is handed.
 */
public class Licensing implements ILicensing {
	private ILicensingCallback mCallback;

	@Override
	public void setCallback(ILicensingCallback callback) {
		mCallback = callback;
	}

	@Override
	public void checkLicense(Activity activity, HashMap<String, Object> args) {
		if (mCallback != null)
			mCallback.callback(false);
	}
}
