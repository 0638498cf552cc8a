/*
 * Receives a social network result as a map of named values.
 */
package com.dalbelio.socialnetwork;

import java.util.HashMap;

public interface ISocialNetworkCallback {
	void callback(HashMap<String, Object> args);
}
