/*
 * Defines an analytics entry point whose methods all do nothing: the init overloads, setActivity
 * and the lifecycle hooks have empty bodies, and both Event overloads return false. The public
 * string constants and the Events enum are not read by any method here.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class AnalyticsEverething {

    public static final String PurchaseData = "PurchaseData";
    public static final String DataSignature = "DataSignature";
    public static final String InAppPrice = "InAppPrice";
    public static final String InAppCurrency = "InAppCurrency";
    public static final String InAppName = "InAppName";

    public enum Events {
        EVENT_BUY_INAPP,
    }
    
    public AnalyticsEverething()
    {
    }
    
    /**
     * Ignores its map; no state is kept, so later calls behave the same whether or not any init
     * overload ran.
     */
    public void init(HashMap<String, Object> params) {
    }
    public void setActivity(Activity activity) {
    }
    
    public void init(Application a, HashMap<String, Object> params) {
    }
    
    public void init(Context c, HashMap<String, Object> params) {
    }
    public void init(Activity c, HashMap<String, Object> params) {
    }
    
    public void init(Context c, Application a, HashMap<String, Object> params) {
    }
    
    /**
     * Returns false for every id and map, null included; nothing is recorded.
     */
    public boolean Event(Events eventId, HashMap<String, String> eventParams) {
    	return false;
    }
    
    public boolean Event(String eventId, String event) {
    	return false;
    }
    
    public void onResume(Activity activity) {

    }
    
    public void onPause(Activity activity)   {
            
    }
    
    public void onStop(Activity activity)  {
            
    }
}
