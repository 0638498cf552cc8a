/*
 * Routes named events between Java listeners and an optional proxy through one static instance
 * behind static methods. Listeners are kept in a set per event name, and the proxy is told when a
 * name gets its first listener and when its last one leaves. processEvent delivers to local
 * listeners, then forwards to the proxy unless the proxy sent the event. setProxy does not
 * announce names registered before it was set.
 */
package com.dalbelio.cppevent;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CppEventManager {	
    private static final String TAG = "CppEventManager";
    
    private static final CppEventManager _instance = new CppEventManager();
    
    private ICppEventProxy mProxy = null;
    /**
     * Event name to its listeners; pDetachListener drops any name whose set becomes empty.
     */
    private Map<String, Set<ICppEventListener> > mListeners = new HashMap<String, Set<ICppEventListener>>();
    
	public CppEventManager()
	{
		Log.e(TAG, "created");
	}
	
	static public void setProxy (ICppEventProxy proxy)
	{
		Log.e(TAG, "setProxy: " + ( proxy == null ? "NULL" : "not NULL" ));
		_instance.pSetProxy(proxy);
	}

	// manipulate listeners
	static public void attachListener( String eventName, ICppEventListener listener )
	{
		Log.e(TAG, "attachListener to " + eventName);
		_instance.pAttachListener(eventName, listener);
		Log.e(TAG, "!attachListener to " + eventName);
	}
	
	static public void detachListener( ICppEventListener listener )
	{
		Log.e(TAG, "detachListener");
		_instance.pDetachListener(listener);
	}
	
	
	static public void processEvent(String eventName, Object data, Object sender)
	{
		Log.e(TAG, "processEvent: " + eventName);
		_instance.pProcessEvent(eventName, data, sender);
	}
	
	// non static
	private void pAttachListener(String eventName, ICppEventListener listener)
	{
		if ( !mListeners.containsKey( eventName ) )
		{
			mListeners.put(eventName, new HashSet<ICppEventListener>() );
			if ( mProxy != null )
				mProxy.attachListener(eventName);
		}
		
		// Attaching the same listener twice for one name keeps a single entry, as the set ignores
		// duplicates.
		mListeners.get(eventName).add(listener);
	}
	
	private void pDetachListener(ICppEventListener listener)
	{
		// Empty names are gathered first and removed after the loop, because removing from
		// mListeners while iterating its entrySet would throw ConcurrentModificationException.
		Set<String> toDelete =  new HashSet<String>();
		for ( Map.Entry<String, Set<ICppEventListener> > e : mListeners.entrySet() )
		{
			if ( e.getValue().contains(listener))
			{
				e.getValue().remove(listener);
			}
			
			if ( e.getValue().isEmpty() )
			{
				toDelete.add(e.getKey());				
			}
		}
		
		for ( String e : toDelete )
		{
			mListeners.remove(e);				
			if ( mProxy != null )
				mProxy.detachListener(e);
		}
	}
	
	private void pSetProxy (ICppEventProxy proxy)
	{
		mProxy = proxy;		
	}

	private void pProcessEvent(String eventName, Object data, Object sender)
	{
		if ( mListeners.containsKey(eventName)) 
		{
			for (ICppEventListener i : mListeners.get(eventName) )
				{
					i.processEvent(eventName, data);
				}
		}
		
		// Skipping the proxy when it is the sender keeps an event that came from it from being
		// sent straight back.
		if ( sender != mProxy && ( mProxy != null ) )
		{
			mProxy.proxyEvent(eventName, data);
		}
		
	}

}
