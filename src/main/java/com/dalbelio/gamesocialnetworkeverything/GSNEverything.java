/*
 * Callers hold one object and forward lifecycle, connection, score, achievement and reward calls
 * to it without checking what kind it is. Here those calls only return the fixed answers.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Base of the game social network plug-ins (achievements, leaderboards, rewards). Every method
 * does nothing: createImpl reports false, queries report false, "" or null.
 */
public class GSNEverything {
	public boolean createImpl(HashMap<String, Object> args) {return false;}

	public void onStart(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onPause() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public boolean isConnect() {return false;}
	public boolean isLogOut() {return false;}
	/**
	 * The callback is never called here, so a caller waiting on it gets no answer.
	 */
	public void connectToGameCenter(IGSNCallback callback) {}

	public void reportAchievement(String achievement, float percent) {}
	public void reportScore(long score, String leaderboard) {}
	/**
	 * This also never calls its callback.
	 */
	public void showAchievements(IGSNCallback callback) {}
	public void showLeaderboard(String leaderboard, IGSNCallback callback) {}

	public void showReward() {}
	public void setVisibleReward(boolean visible, String param) {}
	public String getAchivement() {return "";}
	/**
	 * Returns null here, while getAchivement returns "", so callers must handle both kinds of
	 * empty answer.
	 */
	public String getUserId() {return null;}
}
