package com.dalbelio.inappimpl;

import android.app.Activity;
import android.os.Bundle;

import com.dalbelio.inappsystem.InAppCallbackExternalSystem;

import java.util.HashMap;

/**
 * Stand-in for the external store's purchase screen, which is not part of this repository: it
 * answers that nothing was bought and closes.
 */
public class InAppImpl extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InAppCallbackExternalSystem callback = (InAppCallbackExternalSystem) getIntent().getSerializableExtra("mCallback");
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("opaque", getIntent().getLongExtra("mOpaque", 0));
		result.put("isBuy", false);
		if (callback != null)
			callback.callback(result);
		finish();
	}
}
