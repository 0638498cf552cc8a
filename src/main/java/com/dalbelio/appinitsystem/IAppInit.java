/*
 * A startup hook run on app creation that also supplies the document path prefix.
 */
package com.dalbelio.appinitsystem;

public interface IAppInit {
	void onAppCreate();
	String getDocumentPathPrefix();
}
