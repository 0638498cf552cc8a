/*
 * Hosts the game. onCreate builds a frame layout with an OFAndroidView surface and helper
 * overlays, then gates game start so that a GameService is created once, only after any expansion
 * download has finished and permissions are confirmed. initGame is reached from onCreate, the
 * permission callback and the downloader callback. After that, lifecycle, touch, key, motion,
 * intent, activity-result and memory events are forwarded to GameService, InputController and the
 * downloader when each exists. Splash progress and status updates are posted to the UI thread, and
 * system bars are hidden through one delayed handler message that focus, resume and pause
 * reschedule or cancel.
 */
package com.dalbelio.doodleeverything;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalbelio.Controller.InputController;
import com.dalbelio.Utils.HelperLayouts;
import com.dalbelio.Utils.Utils;
import com.dalbelio.downloaderresources.IDownloaderResources;
import com.dalbelio.openframeworks.OFAndroidView;

public class GameActivity extends Activity implements View.OnTouchListener
{
    private static final String TAG = "GameActivity";

    private final static void Log(String log) {
    }
    static {
        // Loads the native game library when the class is first used, before native methods such
        // as splashIsActive can be called.
        System.loadLibrary("doodle-everything");
    }
    
    private final String LAST_PLAYABLE_GAME = "LastPlayableGame";
    private final String LAST_ORIENTATION = "LastOrientation";
    private final String KPAX = "kpax";
    
    /**
     * Set in onCreate and returned by getInstance, so it is null until the first onCreate runs;
     * the downloader callback uses it to reach the UI thread.
     */
    private static GameActivity gameActivity;
    private GameService gameService = null;
    private OFAndroidView glView = null;
    private InputController inputController = null;
    /**
     * Starts unspecified, is replaced in onCreate from a resource and a saved setting, and is
     * applied again on every onResume.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private FrameLayout rootLayout;
    private HelperLayouts helperLayouts;
    private CheckedPermission mCheckedPermission;
    public static GameActivity getInstance(){
        return gameActivity;
    }
    
    private IDownloaderResources extendedResources; 
    
    /**
     * Turns downloader progress into splash updates: progress shows the percent, either failure
     * shows a zero bar with a message, and successful verification retries game creation.
     */
    IDownloaderResources.IDRCallback changeStateDownloader = new IDownloaderResources.IDRCallback(){

        @Override
        public void changeStateDownloader(IDownloaderResources.IDRCallback.StateDownloader mode, float percent) {
            switch (mode) {
            case Process:
                splashPercent(percent, null);
                break;
            case FailVerification:
                splashPercent(0, "verification Fail");
                break;
            case SuccesVerification:
                // Game creation is posted to the UI thread like the other initGame calls; passing
                // true also starts and resumes the service at once.
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { 
                        initGame(true);
                    }
                });
                break;
            case FailLoad:
                splashPercent(0, "error download");
                // Records the failure so that a Back press that no handler consumes finishes the
                // activity.
                isFail = true;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns the stored short game code. When none is stored, it builds an id from the
     * short_game_id and GameShortVariant resources, maps it to an upper-case code and saves it.
     * For example, "d" plus "gx" gives "dgx", which becomes "DGX". An id that matches none of the
     * listed ones stores and returns null, and an empty id stores nothing and returns null.
     */
    private String getLastPlayableGame()
    {
        String lastGame = Game.getGameResource().getSetting(LAST_PLAYABLE_GAME, null);
        if (lastGame == null)
        {
            String uniqueGameID = Game.getGameResource().getString("short_game_id", "") + Game.getGameResource().getString("GameShortVariant", "");
            if(!uniqueGameID.isEmpty())
            {
                // The first five checks are separate ifs, but each compares the whole string, so
                // at most one assignment in the method takes effect.
                if (uniqueGameID.compareTo("dgx") == 0)
                    lastGame = "DGX";
                if (uniqueGameID.compareTo("dgm") == 0)
                    lastGame = "DGM";
                if (uniqueGameID.compareTo("dkm") == 0)
                    lastGame = "DKM";
                if (uniqueGameID.compareTo("dot") == 0)
                    lastGame = "DOT";
                if (uniqueGameID.compareTo("dgr") == 0)
                    lastGame = "DGR";
                else if (uniqueGameID.compareTo("dg") == 0)
                    lastGame = "DG";
                else if (uniqueGameID.compareTo("dc") == 0)
                    lastGame = "DC";
                else if (uniqueGameID.compareTo("dd") == 0)
                    lastGame = "DD";
                else if (uniqueGameID.compareTo("dk") == 0)
                    lastGame = "DK";
                else if (uniqueGameID.compareTo("db") == 0)
                    lastGame = "DB";
                else if (uniqueGameID.compareTo("dt") == 0)
                    lastGame = "DT";
                else if (uniqueGameID.compareTo("dm") == 0)
                    lastGame = "DM";
                else if (uniqueGameID.compareTo("df") == 0)
                    lastGame = "DF";
                Game.getGameResource().setSetting(LAST_PLAYABLE_GAME, lastGame);
            }
        }
        return lastGame;
    }

    public OFAndroidView getGLView()
    {
        return glView;
    }
    
    private void setOrientation()
    {
        setRequestedOrientation(mOrientation);
    }
    
	private boolean isFail;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Utils.Log(TAG, "onCreate");
    	super.onCreate(savedInstanceState);
    	gameActivity = this;
        // The orientationFromActivity resource is read first, falling back to the currently
        // requested value, and a saved LAST_ORIENTATION setting then overrides both.
        mOrientation = Game.getGameResource().getInteger("orientationFromActivity", getRequestedOrientation());
        mOrientation = Game.getGameResource().getSetting(LAST_ORIENTATION, mOrientation);
        setContentView(R.layout.main);
        rootLayout = findViewById(R.id.rootView);
        // The helpers are created with the last played game code, which setTypeSplash keeps up to
        // date for the next launch.
        helperLayouts = new HelperLayouts(this, rootLayout, getLastPlayableGame());
        glView = new OFAndroidView(this);
        // Index 0 places the GL view behind every child that rootLayout already holds.
        rootLayout.addView(glView, 0 , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        glView.setOnTouchListener(this);
        
        // Hiding is turned off when the model name contains Kindle or the API level is below
        // Honeycomb; hideSystemUI and showSystemUI both check this flag.
        if(Build.MODEL.contains("Kindle"))
             m_enableHideSystemUI = false;
        else
             m_enableHideSystemUI = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
        
        if (m_enableHideSystemUI) {
            hideSystemUI();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rootLayout.setOnSystemUiVisibilityChangeListener(new ViewListener());
                glView.setOnSystemUiVisibilityChangeListener(new ViewListener());
            }
        }
        
        // When the permission check completes later, its callback retries initGame with true.
        mCheckedPermission = new CheckedPermission(this , new CheckedPermission.callback_after_check() {
            
            @Override
            public void callback() {
                initGame(true);
            }
        });
        // The downloader is created before the first initGame, so a download already in progress
        // blocks game creation.
        createDownloadResources();
        // With false, the game is created now only if the permission check already passes;
        // otherwise the permission or downloader callbacks retry later.
        initGame(false);
    }
    
    private void createDownloadResources()
    {
        try{
            isFail = false;
            String xapk = Game.getGameResource().getString(KPAX, null);
            if(Utils.valid(xapk)){
                // The downloader class is loaded by name. If loading or Init throws,
                // extendedResources is set back to null and initGame no longer waits on a
                // download.
                extendedResources = (IDownloaderResources) Class.forName("com.dalbelio.obbDownloads.Downloader").newInstance();
                extendedResources.Init(gameActivity, changeStateDownloader, xapk);
            }
        }catch (Exception e){
            extendedResources = null;
        }
    }

    public void longOperation(final boolean longOperation){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helperLayouts.showWaiting(longOperation);
            }
        });
    }
    
    
    /**
     * Native code is told the value that showSplash returns, not the requested state.
     */
    public void splashActivate(final boolean active){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ret = helperLayouts.showSplash(active);
                
                Log("helperLayouts.showSplash " + active);
                splashIsActive(ret);
            }
        });
    }
    
    /**
     * The setting is saved at once on the calling thread so the next launch picks the same splash;
     * the view change is posted to the UI thread.
     */
    public void setTypeSplash(final String shortGame){
        Game.getGameResource().setSetting(LAST_PLAYABLE_GAME, shortGame);
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("setTypeGameToSplash  " + helperLayouts.getTypeSplash() + " to " + shortGame);
                helperLayouts.setTypeGameToSplash(shortGame);
            }
        }); 
    }
    
    public void splashPercent(final float percent, final String status ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helperLayouts.setProgress(percent, status);
            }
        });
    }
    
    private static native void splashIsActive(boolean isActive);

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCheckedPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates InputController and GameService at most once, and only when no download is in
     * progress and permission is settled. A callback may pass true, or a caller passes false and
     * the check must already report Checked. With true, the service is started and resumed here,
     * because those callbacks can arrive after this activity's own onStart and onResume ran while
     * gameService was still null.
     */
    private void initGame(boolean isPermissionEnable){
        Log("initGame " + isPermissionEnable);
        
        if ((((extendedResources == null) || (!extendedResources.isProcess())) && ((!isPermissionEnable && mCheckedPermission.Checked()) || isPermissionEnable)) &&
                (gameService == null)) {
            inputController = new InputController(this);
            gameService = new GameService(gameActivity, extendedResources);
            if (isPermissionEnable) {
                gameService.onStart();
                gameService.onResume();
            }
            // The -1 test schedules the delay only once: enable_touch becomes 0 now and 1 after
            // 3000 ms, and onTouch ignores input until then.
            if (-1 == enable_touch) {
                enable_touch = 0;
                new Handler(this.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enable_touch = 1;
                    }
                }, 3000);
            }
            Log("initGame end" + isPermissionEnable);
        }
    }
    
    @Override
    protected void onStart() {
        Log("onStart");
    	super.onStart();
        // The downloader receives onStart even before the game exists, since it runs while
        // gameService is still null.
        if (extendedResources != null)
            extendedResources.onStart();

        if (gameService != null)
            gameService.onStart();
        Log("onStart end");
    }

    @Override
    protected void onRestart() {
        Log("onRestart");
        super.onRestart();
        if (gameService != null)
            gameService.onRestart();
        // Bars are hidden at once on restart, in addition to the delayed hide that onResume
        // schedules.
        hideSystemUI();
        Log("onRestart end");
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        setOrientation();
        // A hide is scheduled 2000 ms after each resume; the saved orientation is reapplied just
        // before.
        delayedHide(2000);
        if (glView != null)
            glView.onResume();
        if (gameService != null)
            gameService.onResume();
        if (inputController != null)
            inputController.onResume();
        Log("onResume end");
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			delayedHide(2000);
		} else {
			// Losing focus cancels any pending hide, so the bars stay as they are while another
			// window is in front.
			mHideSystemUiHandler.removeMessages(0);
		}
		Log("onWindowFocusChanged end");
	}

    @Override
    public void onPause() {
        Log("onPause");
        super.onPause();
        if (gameService != null)
            gameService.onPause();
        if (glView != null)
            glView.onPause();
        if (inputController != null)
            inputController.onPause();
        // Cancels a pending hide so it does not fire while the activity is paused.
        mHideSystemUiHandler.removeMessages(0);
        Log("onPause end");
    }

    @Override
    protected void onStop() {
        Log("onStop");
    	super.onStop();

        if (extendedResources != null)
            extendedResources.onStop();
        
        if(gameService != null)
            gameService.onStop();
        Log("onStop end");
    }

    @Override
    public void onDestroy() {
        Log("onDestroy");
        if (extendedResources != null)
            extendedResources.onDestroy();

        extendedResources = null;

        if(gameService != null)
            gameService.onDestroy();
        
        gameService = null;
        helperLayouts.Destroy();
        helperLayouts = null;
        super.onDestroy();
        glView = null;
        
        // Teardown ends by killing the process, so static state such as gameActivity and the
        // loaded native library start fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        Log("onDestroy end");
    }

    /**
     * Touch gate: -1 before the game exists, 0 during the 3000 ms delay after creation, and 1 once
     * touches are forwarded.
     */
    int     enable_touch = -1;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while touches are disabled or no GameService exists leaves the event
        // unconsumed.
        return enable_touch == 1 && gameService != null
                && gameService.onTouch(event);
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean ret = false;
        if(inputController != null)
            ret = inputController.onGenericMotionEvent(event);
        // InputController sees the event first; the default Activity handling runs only when it
        // returns false.
        return ret ? ret : super.onGenericMotionEvent(event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(inputController != null)
            ret = inputController.onKeyUp(keyCode, event);
        return ret ? ret : super.onKeyUp(keyCode, event); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(inputController != null)
            ret = inputController.onKeyDown(keyCode, event);
        // A key press passes in turn to InputController, GameService, the failed-download Back
        // check and the Activity default. For example, a Back press after a failed download that
        // neither handler consumes finishes the activity instead of reaching super.
        ret = ret ? ret : (gameService != null)
                ? gameService.onKeyDown(keyCode, event) : false;

        if(!ret && (isFail && (keyCode==KeyEvent.KEYCODE_BACK))) {
            finish();
            ret = true;
        } else
            ret = (ret ? ret : super.onKeyDown(keyCode, event));
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gameService != null)
            gameService.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (gameService != null)
            gameService.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // An alarm launch is saved as a setting before the intent is forwarded, so it is recorded
        // even when no GameService exists yet.
        if(intent.getBooleanExtra("launchFromAlarm", false) == true)
            Game.getGameResource().setSetting("launchFromAlarm", true);
        if (gameService != null)
            gameService.onNewIntent(intent);
    }
    
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (gameService != null) {
			gameService.onTrimMemory(level);
		}
	}

    /**
     * Any message hides the bars; delayedHide posts with what 0 so that it can cancel earlier
     * posts. The handler is created with the activity on the main thread and runs there.
     */
    Handler mHideSystemUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };
	
	private boolean m_enableHideSystemUI;
	
	/**
	 * Builds the flags by API level, each level replacing the previous set. Level 19 and above
	 * gets sticky immersive mode with a stable layout, so the bars return only briefly on a swipe.
	 */
	private void hideSystemUI() {
		if (!m_enableHideSystemUI)
			return;
		int apiLevel = android.os.Build.VERSION.SDK_INT;

		// Below API 17 these two flags are used as they are; the newer levels below replace them.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// no visible caption and no view jumping, hopefully
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		if (apiLevel >= Build.VERSION_CODES.KITKAT) {
			// no visible caption then hiding assets and no view jumping
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		// Flags are applied to the GL view when it exists, otherwise to the root layout.
		if (glView != null)
			glView.setSystemUiVisibility(uiOptions);
		else
			rootLayout.setSystemUiVisibility(uiOptions);
	}
	
	/**
	 * Registered on both views in onCreate; its callback does nothing, so bars come back hidden
	 * only through the scheduled hides.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class ViewListener implements View.OnSystemUiVisibilityChangeListener {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		}
	}
	
	/**
	 * Shows the bars again but keeps content laid out beneath them; it does nothing unless hiding
	 * is enabled and the GL view exists.
	 */
	private void showSystemUI() {
		if ((glView != null) && m_enableHideSystemUI) {
			// This snippet shows the system bars. It does this by removing all
			// of the flags
			// except for the ones that make the content appear under the system
			// bars.
			if (glView != null)
				glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			else
				rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceBundle) {
        super.onPostCreate(savedInstanceBundle);
        // The first hide after creation waits 1000 ms.
        delayedHide(1000);
    }
	
    /**
     * Removing message 0 first keeps only one hide pending, so repeated calls push the hide later
     * instead of stacking.
     */
    private void delayedHide(int delayMillis) {
        mHideSystemUiHandler.removeMessages(0);
        mHideSystemUiHandler.sendEmptyMessageDelayed(0, delayMillis);
    }
}
