/*
 * Base callback whose two callback overloads both throw NullPointerException, so subclasses must
 * override each overload they expect.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public class InAppCallback {
	public void callback(HashMap<String, Object> arg){
		throw new NullPointerException("not overloaded used callback \"call(java.util.HashMap<String, Object> args)\"");
	}

    public void callback(String key){
        throw new NullPointerException("not overloaded used callback \"call(void)\"");
    }
}
