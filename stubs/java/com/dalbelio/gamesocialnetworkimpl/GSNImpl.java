package com.dalbelio.gamesocialnetworkimpl;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;

import java.util.HashMap;

/**
 * Stand-in for the achievements and leaderboards plug-in, which is not part of this repository:
 * it is created, but nobody is signed in, so connecting and showing answer false and reports go
 * nowhere.
 */
public class GSNImpl extends GSNEverything {
	@Override
	public boolean createImpl(HashMap<String, Object> args) {
		return true;
	}

	@Override
	public void connectToGameCenter(IGSNCallback callback) {
		if (callback != null)
			callback.callback(false);
	}

	@Override
	public void showAchievements(IGSNCallback callback) {
		if (callback != null)
			callback.callback(false);
	}

	@Override
	public void showLeaderboard(String leaderboard, IGSNCallback callback) {
		if (callback != null)
			callback.callback(false);
	}
}
