package com.dalbelio.twitter;

import com.dalbelio.socialnetwork.ISocialNetworkCallback;
import com.dalbelio.socialnetworkimpl.SignedOutNetwork;

/**
 * Stand-in for the Twitter plug-in, which is not part of this repository: nobody is signed in, so
 * connect, share and checkLike answer false through the callbacks that createImpl received.
 */
public class TwitterImpl extends SignedOutNetwork {
	@Override
	public void connect(long opaque, ISocialNetworkCallback callback) {
		refuse(callback, "connectTwitterCallback", "isConnect", opaque);
	}

	@Override
	public void share(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, "shareTwitterCallback", "isSharing", opaque);
	}

	@Override
	public void connectAndShare(long opaque, String data, ISocialNetworkCallback callback) {
		refuse(callback, "shareTwitterCallback", "isSharing", opaque);
	}

	@Override
	public void checkLike(long opaque, String data) {
		refuse(null, "checkLikeTwitterCallback", "isFollow", opaque);
	}
}
