package com.dalbelio.cppevent;

/**
 * Told which event names have Java listeners, and handed the events to send on.
 */
public interface ICppEventProxy {
	/**
	 * Attach and detach take the event name, not the listener.
	 */
	void attachListener(String name);
	void detachListener(String name);
	void proxyEvent(String name, Object data);
}
