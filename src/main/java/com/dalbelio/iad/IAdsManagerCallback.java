/*
 * Receives a string payload back from the ad manager.
 */
package com.dalbelio.iad;

public interface IAdsManagerCallback {
	void callback(String data);
}
