package com.dalbelio.inappsystem;

/**
 * A callback that takes no arguments and answers with a boolean.
 */
public interface InAppCallbackBool {
	boolean callback();
}
