/*
 * Builds an in-app purchase implementation from named arguments.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * The map passed in is the only input createImpl gets.
 */
public interface IInAppFactory {
	IInApp createImpl(HashMap<String, Object> args);
}
