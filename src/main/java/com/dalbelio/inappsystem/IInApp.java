/*
 * Exposes an in-app purchase interface whose methods are empty or return fixed values:
 * isInAppEnabled, hasNonConsumableInApps and handleActivityResult return false, getRequestCode
 * returns -1 and getBonusForInApp returns an empty string. The retrieve, buy and consume calls
 * never invoke the InAppCallback they are given. OperatinInfo pairs a caller's opaque long with a
 * callback, both fixed at construction.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

public class IInApp {

	/**
	 * An inner, non-static class, so creating one needs an enclosing IInApp instance.
	 */
	public class OperatinInfo{

		public OperatinInfo(long opaque, InAppCallback cb){
			mOpaque = opaque;
			mCallback = cb;
		}

		public long getOpaque(){
			return mOpaque;
		}

		public InAppCallback getCallback(){
			return mCallback;
		}

		private final long mOpaque;
		private final InAppCallback mCallback;
	}

	public void onCreate(){}

	public void onDestroy(){}
	public void onPause(){}
	public void onResume(){}
	public void onStop(){}
	public void onRestart(){}
	public void onNewIntent(Intent intent){}

	public boolean isInAppEnabled(){return false;}

	public boolean hasNonConsumableInApps(){return false;}
	
	/**
	 * Neither reads the list nor calls back, so a caller waiting on the callback waits forever.
	 */
	public void retrievePriceList(List<String> prices, long opaque ,InAppCallback callback){};
	
	public void buyInApp(String inAppSKU, long opaque ,InAppCallback callback){}
	
	public void consumeInApp(String inAppSKU, long opaque ,InAppCallback callback){}
	
	public void retrievePurchases(long opaque, InAppCallback callback){}


	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){return false;}

	public int getRequestCode(){return -1;}

	public void setDefaultBuyInAppCallback(InAppCallback callback){}

	public void setSplashCallback(InAppCallbackBool callback){}
	
	public boolean hasExternalExitDialog(){return false;}

	public void showExternalExitDialog(Runnable positive, Runnable negative){}

    public String getBonusForInApp(String inappName){ return "";}
}
