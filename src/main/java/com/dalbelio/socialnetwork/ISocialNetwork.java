package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

/**
 * A social network plug-in. Each call answers through the callback passed in or, where that is
 * null, through the callbacks that createImpl received.
 */
public interface ISocialNetwork {
	void createImpl(HashMap<String, Object> args);
	void onStart();
	void onResume(String appId);
	void onStop();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void connect(long opaque, ISocialNetworkCallback callback);
	void disconnect();
	boolean isConnect();
	void share(long opaque, String data, ISocialNetworkCallback callback);
	void connectAndShare(long opaque, String data, ISocialNetworkCallback callback);
	/**
	 * No callback parameter, so the answer goes to the callbacks createImpl received.
	 */
	void checkLike(long opaque, String data);
}
