/*
 * Receives an event name together with an untyped attribute value.
 */
package com.dalbelio.cppevent;

public interface ICppEventListener {
	void processEvent(String eventName, Object attr);
}
