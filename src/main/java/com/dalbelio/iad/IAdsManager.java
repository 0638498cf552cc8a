/*
 * Exposes an ad manager whose every method is empty or returns a fixed value: each has* query
 * returns false, getPoints returns 0, onBackPressed returns false and getFindedLibs returns an
 * empty string. Callers asking about any place id therefore always see no ad available.
 */
package com.dalbelio.iad;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class IAdsManager {

	/**
	 * Ignores the activity, params and callback map, so none of the callbacks passed here are ever
	 * invoked.
	 */
	public void init(Activity activity, Map<String, String> params, Map<Integer, IAdsManagerCallback> callbacks) {
	}

	public void initMediations(String mediationName, String priorities, int reward_value) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void showVideo(String callback, String place_id) {
	}

	public void showOffer(String callback) {
	}

	public void showInterstitial(String callback) {
	}

	public void showBanner(String callback, boolean islandscape) {
	}

	public void showDebug(String callback) {
	}

	public void notify(int type, String text) {
	}

	public boolean hasOffer(String place_id)      {return false;}
	public boolean hasInterstitial(String place_id){return false;}
	public boolean hasVideo(String place_id)      {return false;}
	public boolean hasBanner(String place_id)     {return false;}
	public boolean hasDebug(String place_id)      {return false;}
	/**
	 * Returns 0 for any place id, and spendPoints below changes nothing, so the count never moves.
	 */
	public int getPoints(String place_id) {return 0;}
	public void spendPoints(String place_id) {}

	public boolean     onBackPressed()     {return false;}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public String getFindedLibs()             {return "";}
}
