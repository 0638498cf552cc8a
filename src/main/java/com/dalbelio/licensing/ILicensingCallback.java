/*
 * Reports whether a licence check succeeded, as one boolean.
 */
package com.dalbelio.licensing;

public interface ILicensingCallback {
	void callback(boolean success);
}
