/*
 * Base class with empty init and onResume hooks and a stored data-update callback, for subclasses
 * to override or use.
 */
package com.dalbelio.allieverything;

import android.content.Context;

public class IExtendLibs {
	interface callbackUpdateData
	{
	    public void callback(String data);
	}

	callbackUpdateData mCallback = null;
	public void setCallback(callbackUpdateData _callback )
	{
	    mCallback = _callback;
	}

    public void init(Context _context) {}
    public void onResume() {}
}
