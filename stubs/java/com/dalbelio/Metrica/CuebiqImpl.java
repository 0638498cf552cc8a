package com.dalbelio.Metrica;

import android.util.Log;

import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;

/**
 * Stand-in for an analytics plug-in, which is not part of this repository: it records each event
 * it is given, with its parameters, in the log.
 */
public class CuebiqImpl extends AnalyticsEverething {
	private static final String TAG = "CuebiqImpl";

	@Override
	public boolean Event(Events eventId, HashMap<String, String> eventParams) {
		Log.i(TAG, eventId + " " + eventParams);
		return true;
	}

	@Override
	public boolean Event(String eventId, String event) {
		Log.i(TAG, eventId + " " + event);
		return true;
	}
}
