/*
 * Builds an IAppInit from named arguments; getImpl returns the current one.
 */
package com.dalbelio.appinitsystem;

import java.util.HashMap;

public interface IAppInitFactory {
	IAppInit createImpl(HashMap<String, Object> args);
	IAppInit getImpl();
}
