/*
 * Receives point totals, connection changes and a request to show the layout.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface ILootsieCallback {
	void updatePoint(int points);
	void connect(boolean enabled);
	void showLootsieLayout();
}
