package com.dalbelio.facebook;

import com.dalbelio.socialnetwork.ISocialNetworkCallback;
import com.dalbelio.socialnetworkimpl.SignedOutNetwork;

/**
 * Stand-in for the Facebook plug-in, which is not part of this repository: nobody is signed in, so
 * connect, share and checkLike answer false through the callbacks that createImpl received.
 */
public class FacebookImpl extends SignedOutNetwork {
	@Override
	public void connect(long opaque, ISocialNetworkCallback callback) {
		refuse(callback, "connectFacebookCallback", "isConnect", opaque);
	}

	@Override
	public void share(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, "shareFacebookCallback", "isShare", opaque);
	}

	@Override
	public void connectAndShare(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, "shareFacebookCallback", "isShare", opaque);
	}

	@Override
	public void checkLike(long opaque, String data) {
		refuse(null, "checkLikeFacebookCallback", "isLike", opaque);
	}
}
