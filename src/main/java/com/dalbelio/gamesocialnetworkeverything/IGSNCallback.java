/*
 * Reports an operation's outcome as one boolean.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
	void callback(boolean result);
}
