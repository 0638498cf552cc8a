package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameUnlockReceiver extends BroadcastReceiver
{
	private static final String TAG = "GameUnlockReceiver"; 
    public static boolean IS_UNLOCK = false;
    public static boolean IS_LOCK = false;	
    public static boolean IS_NEED_RELOAD = false;
	
    /**
     * A full cycle of screen off followed by unlock clears both flags and asks for a GL reload. A
     * partial state leaves them as they are.
     */
    private static void setNeedReload(){
        if(IS_LOCK && IS_UNLOCK){
            IS_LOCK = false;
            IS_UNLOCK = false;
	        IS_NEED_RELOAD = true;
        }else
            if(!IS_LOCK && !IS_UNLOCK)
	            IS_NEED_RELOAD = false ? true || IS_NEED_RELOAD : IS_NEED_RELOAD;
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {        
	    // Screen off sets the lock flag and clears the unlock flag; user present sets only the
	    // unlock flag.
	    if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		    IS_UNLOCK = true;
        else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	    {
	        IS_UNLOCK = false;
	        IS_LOCK = true;
	    }
        setNeedReload();
    }
}
