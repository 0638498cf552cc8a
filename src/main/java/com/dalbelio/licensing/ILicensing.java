package com.dalbelio.licensing;

import android.app.Activity;

import java.util.HashMap;

/**
 * Checks the licence and answers through the callback set before checkLicense.
 */
public interface ILicensing {
	void setCallback(ILicensingCallback callback);
	/**
	 * Returns nothing; the result comes only through the callback.
	 */
	void checkLicense(Activity activity, HashMap<String, Object> args);
}
