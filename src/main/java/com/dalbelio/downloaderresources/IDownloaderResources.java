package com.dalbelio.downloaderresources;

import android.app.Activity;

import java.io.InputStream;

/**
 * Downloads and serves the game's extra resources; progress goes to the IDRCallback given to Init.
 */
public interface IDownloaderResources {
	interface IDRCallback {
		enum StateDownloader {
			Process, FailVerification, SuccesVerification, FailLoad
		}

		void changeStateDownloader(StateDownloader mode, float percent);
	}

	void Init(Activity activity, IDRCallback callback, String xapk);
	boolean isProcess();
	boolean isSupport();
	String[] getListDir(String dir);
	InputStream getStream(String filename);
	/**
	 * onStart, onStop and onDestroy match the activity callbacks of the same names.
	 */
	void onStart();
	void onStop();
	void onDestroy();
}
