package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Travels to the external purchase screen as an Intent extra, so it is Serializable.
 */
public interface InAppCallbackExternalSystem extends Serializable {
	/**
	 * Every field of an implementation must be Serializable too, or writing the extra fails.
	 */
	void callback(HashMap<String, Object> args);
}
