package com.dalbelio.socialnetworkimpl;

import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.HashMap;

/**
 * Stand-in for the Google+ plug-in, which is not part of this repository: nobody is signed in,
 * so connecting and sharing answer false through the callback passed in.
 */
public class SocialNetworkImpl extends SignedOutNetwork {
	private static void refuse(ISocialNetworkCallback callback, long opaque) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("mIsConnect", false);
		result.put("mOpaque", opaque);
		result.put("mId", "");
		callback.callback(result);
	}

	@Override
	public void connect(long opaque, ISocialNetworkCallback callback) {
		refuse(callback, opaque);
	}

	@Override
	public void share(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, opaque);
	}

	@Override
	public void connectAndShare(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, opaque);
	}

	@Override
	public void checkLike(long opaque, String data) {
	}
}
