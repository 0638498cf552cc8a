/*
 * Acts as the Java side of a native game engine on Android. It wraps the game activity and hands
 * the engine files, assets, settings, network state, touch and key input, and lifecycle events.
 * Optional modules (store billing, game social network, social sharing, analytics, ads, licensing,
 * terms screens) are loaded by class name through reflection, and any that fail to load stay null
 * so the methods that use them do nothing. Requests from the engine carry an opaque handle, and
 * each result goes back through a static native callback with that same handle. One instance is
 * kept in a static field, and lifecycle calls from the activity go on to every module that loaded.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbelio.Utils.Utils;
import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.dalbelio.cppevent.ICppEventProxy;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.downloaderresources.IDownloaderResources;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.gamesocialnetworkeverything.ILootsieCallback;
import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.licensing.ILicensing;
import com.dalbelio.licensing.ILicensingCallback;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService extends ContextWrapper implements ICppEventProxy {
	
	/**
	 * Set by onTrimMemory and read and cleared by isFlushMemory. Both access it while holding this
	 * object's lock.
	 */
	private Boolean mTrimMemory= false;

	public static final String FACEBOOK_APP_ID = "facebook_app_id";
	public static final String GAME_SERVICE_APP_ID = "game_service_app_id";
	public static final String TWITTE_CONSUMER_OAUTH = "twitter_callback_oauth";
	public static final String TWITTE_CONSUMER_SECRET = "twitter_consumer_secret";
	public static final String TWITTE_CONSUMER_KEY = "twitter_consumer_key";

	/**
	 * Resource key for the store. Its value is lower-cased before it is compared with the
	 * STORE_ID_* constants below.
	 */
	public static final String STORE_ID = "store_id";
	
	public static final String STORE_ID_AMAZON = "amazon";
	public static final String STORE_ID_AMAZON_ARBOR = "amazon_arbor";
	public static final String STORE_ID_GOOGLE = "google";
	public static final String STORE_ID_PLAYPHONE = "playphone";
	public static final String STORE_ID_NOOK = "nook";
	public static final String STORE_ID_PIXTEL = "pixtel";
	public static final String STORE_ID_TRICOLOR = "tricolor";
	
	public static final String PLAYSTORE_PUBLIC_KEY = "playstore_public_key";
	public static final String FULL_MARKET_LINK = "fullMarketLink";
	
	public static final String PUBLIC_KEY = "mPublicKey";

	public static final String GAME_ID = "game_id";
	public static final String SHORT_GAME_ID = "short_game_id";
	public static final String PRODUCT_DETAILS_EAN = "product_details_ean";
	public static final String LAUNCH_FROM_ALARM = "launchFromAlarm";
	public static final String VERSION_TYPE = "version_type";
	public static final String PLATFORM = "platform";
	public static final String GAME_SHORT_VARIANT = "GameShortVariant";
	public static final String UDID = "UDID";

	public static final String APPLICATION = "Application";
	public static final String APPLICATION_ID = "applicationID";
	public static final String CONTEXT = "Context";

	public static final String YANDEX_METRICA_ID = "yandexMetricaID";
	public static final String AMPLITUDE_ID = "amplitudeID";

	public static final String YANDEX_METRICA = "YandexMetrica";
	public static final String AMPLITUDE = "Amplitude";
	public static final String GAMEANALYTICS = "GameAnalytics";
	public static final String GAMEANALYTICS_GAMEKEY = "GameAnalyticsGameKey";
	public static final String GAMEANALYTICS_SECRETKEY = "GameAnalyticsSecretKey";
	
	public static final String FLURRYANALYTICS = "FlurryAnalytics";
	public static final String FLURRYANALYTICS_SECRETKEY = "FlurryAnalyticsSecretKey";
	public static final String CUEBIQ = "cuebiq";
	public static final String APPSFLYER = "AppsFlyer";

	/**
	 * Shared by every instance: CreateExtendsLibs fills it from the Application before any
	 * GameService exists, and createAnalyticsSystem adds to it. Each lifecycle method sends its
	 * event to every entry.
	 */
	public static HashMap<String, AnalyticsEverething> mAnalyticsSystem = new HashMap<String, AnalyticsEverething>();
	
	public static final String SIZE_AVAILABLE_RAM = "need_available_ram";
	public static final String SUPPORT_ADS = "have_ad";
	
	public static final String ORIENTATION_FROM_ACTIVITY = "orientationFromActivity";
	
	public static final String SUPPORT_GAME_SOCIAL_NETWORK = "have_game_social_network";
	public static final String HAS_DISABLE_NET = "has_disable_net";
	
	public static final String SUPPORT_LOCAL_NOTIFICATION = "support_local_notification";
	public static final String SUPPORT_REMOTE_NOTIFICATION = "support_remote_notification";
	
	public static final String SUPPORT_INAPP = "inapp_support";
	
	public static final String SUPPORT_EXTERNAL_INAPP_SYSTEM = "external_inapp_system";
	
	public static final String SUPPORT_SEND_MAIL = "can_send_mail";
	public static final String SUPPORT_GOOGLE_PLUS = "google_plus_support";
	public static final String SUPPORT_FACEBOOK = "facebook_support";
	public static final String SUPPORT_TWITTER = "twitter_support";
	
	public static final String SUPPORT_FLUSH = "is_need_flush";
	
	public static final String REVIEW_URL = "review_url";
	public static final String APP_NAME = "app_name";
	public static final String FAST_SPEED_AD = "fast_speed_ad";
	/**
	 * Assigned in the constructor. Almost every method that uses the platform goes through this
	 * activity, so none of them may run before an instance is built.
	 */
	private static GameActivity mGameActivity = null;
    
    public IAdsManager mAdManager;
    
    private IExtendLibs digitalStarImpl;
    
    private ISocialNetwork mFacebookImpl;
    private ISocialNetwork mTwitterImpl;
    private ISocialNetwork mGooglePlus;
    
    private AndroidSound mAndroidSound;
    
    private GameUnlockReceiver mGameUnlockReceiver;
    
    private GSNEverything mGameSocialNetwork;
    private GSNEverything mLootsie;

	/**
	 * Returns the last constructed instance, or null before the first constructor call.
	 */
	public static GameService getInstance()
	{
		return mGameService;
	}

	/**
	 * Resolves a relative asset name to a file under a debug folder on external storage, or
	 * returns null to make callers use the normal asset sources. The folder name is built once and
	 * cached in the static folderNameToAssets.
	 */
	private String pathToAssets(String fileName)
	{
		if (folderNameToAssets == null)
		{
			// Starts at 1 so that an IOException while listing the asset root leaves DebugAssets
			// false.
			int countFiles = 1;
			try 
			{
				countFiles = mGameActivity.getAssets().list(File.separator).length;
			} 
			catch (IOException e) {}
			// An APK with no assets at its root turns on the debug folder lookup.
			if (countFiles == 0)
				DebugAssets = true;
			
			folderNameToAssets = "";
			// For example, game ID "mygame", version "FULL", store "GOOGLE" and platform "PHONE"
			// give "mygame-full-google-phone". Any platform that does not contain "phone" gives
			// "tablet".
			if (DebugAssets)
				folderNameToAssets = getGameID() + "-" + getVersionType().toLowerCase() + "-" + getStore().toLowerCase() + "-" + (getPlatform().toLowerCase().contains("phone") ? "phone" : "tablet");
		}
		
		String out = null;
		if (DebugAssets)
		{
			String FolderData = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderNameToAssets;
			// Returns a path only if the folder exists. The file itself is not checked, so callers
			// may still fail when they open it.
			if (new File(FolderData).exists())
				out = FolderData + File.separator + fileName;
		}
		return out;
	}
	
	public void enableWaiting(boolean enable)
	{
		mGameActivity.longOperation(enable);
	}
	
	public void showSplash(boolean show)
    {
        mGameActivity.splashActivate(show);
    }
    
	public void setSplashType(String shortGame)
    {
        mGameActivity.setTypeSplash(shortGame);
    }
    
	/**
	 * Returns "" when no in-app system was created or when it has no bonus for this name, so the
	 * native side never receives null.
	 */
	public String getBonusForInApp(String inAppName)
	{
		if (mInternalInAppSystem == null)
			return "";
		String ret = mInternalInAppSystem.getBonusForInApp(inAppName);
		if (ret == null)
			return "";
		else
			return ret;
	}
	
	private void endVideo()
	{
	}

	public boolean playVideo(String fullFileName, boolean animatedTransition)
	{
		return false;
	}
	
	/**
	 * Returns null when no network is active. The three isConnected* helpers below treat null as
	 * not connected.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
	    NetworkInfo info = GameService.getNetworkInfo(context);
	    return (info != null && info.isConnected());
	}

	public static boolean isConnectedWifi(Context context) {
	    NetworkInfo info = GameService.getNetworkInfo(context);
	    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedMobile(Context context) {
	    NetworkInfo info = GameService.getNetworkInfo(context);
	    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public boolean allInternetConnectionIsAvailable()
	{
	    return isConnected(mGameActivity);
	}

	public boolean wifiInternetConnectionIsAvailable()
	{
	    return isConnectedWifi(mGameActivity);
	}
	
	public boolean mobileInternetConnectionIsAvailable()
	{
	    return isConnectedMobile(mGameActivity);
	}
	
	/**
	 * mkdirs returns false if the directory already exists, so false does not always mean failure.
	 */
	public boolean createDirectory(String fullPath)
	{
		File dir = new File(fullPath);
		return dir.mkdirs();
	}

	@Override
	public boolean deleteFile(String fullPath)
	{
		File file = new File(fullPath);
		return file.delete();
	}

	public boolean isFileExists(String fullPath)
	{
			File file = new File(fullPath);
			return file.exists();
	}
	
	/**
	 * Builds one line per entry, as "name,d" for a directory or "name,f" for a file. An unreadable
	 * or missing directory makes listFiles return null and the loop throw. The exception is
	 * caught, so the result is whatever was built so far, possibly "".
	 */
	public String getDirList(String rootDirectory)
	{
			String result = "";
			try 
			{
				File root = new File( rootDirectory );
				File[] files = root.listFiles();
				for ( File inFile : files )
				{
					result = result + inFile.getName() + ",";
					if ( inFile.isDirectory() )
					{
						result = result + "d";
					}
					else
					{
						result = result + "f";
					}
					result = result + "\n";
				}
			}
			catch( Exception e ) 
			{
				GameService.Log("getDirList Exception:");
			}
			return result;
	}
    
	private static final String FILES_DIR = "files";
	private IExtendLibs mValintaImpl;
	/**
	 * Sets the static singleton and activity before initGame runs, because the module setup in
	 * initGame reads both.
	 */
	public GameService(
        GameActivity gameActivity,
        IDownloaderResources extendedResources
    ) {
        
		super(gameActivity);
		mGameService = this;
		mGameActivity = gameActivity;
		  
		mExtendedResources = extendedResources;
  

		// The alarm-launch flag is read once and then cleared in storage, so only this launch sees
		// it. onResume passes it to the engine a single time.
		mLaunchedFromAlarm = Game.getGameResource().getSetting( LAUNCH_FROM_ALARM, false );
		Game.getGameResource().setSetting( LAUNCH_FROM_ALARM, null );

		
		mIsTablet = Utils.isTablet(mGameActivity);
		// A sensor-portrait activity, which is also the default when the setting is missing, is
		// always treated as a non-tablet, whatever the screen size.
		if( Game.getGameResource().getInteger( ORIENTATION_FROM_ACTIVITY, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT )
			mIsTablet = false;
		
		Log("GameService create");
		
		initGame();
	}
 	
	/**
	 * The order matters. The corrected in-app table is loaded before the in-app system that may
	 * look up IDs in it, the modules are created before the engine starts, and the engine is
	 * started last with the document path.
	 */
	private void initGame()
	{
		initCorrectedInApps(mGameActivity);
		
		createInternalInAppSystem();
		createGooglePlus();
        mAndroidSound = new AndroidSound( mGameService );
        
		
        createAnalyticsSystem();
        createExtendLibs();
        createGameSocialNetwork(false);
        createTwitter();
        createFacebook();
        
		mGameUnlockReceiver = new GameUnlockReceiver();
		// Listens for screen-off and user-present broadcasts. The receiver is removed again in
		// onDestroy.
		IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
		mGameActivity.registerReceiver(mGameUnlockReceiver, unlockFilter);

        OFAndroidApp.init_onCommonThread(mGameService , docPath());
	}
	
	/**
	 * Returns the absolute path of the game's document folder, which is "files" under the app data
	 * directory, or "files/<prefix>" when the optional app-init module provides a prefix. For
	 * example, prefix "user1" gives "<dataDir>/files/user1". The folder is created if it is
	 * missing.
	 */
	public String docPath()
	{
	        File rootPath = new File( mGameActivity.getApplicationInfo().dataDir );
	        String docPathString = FILES_DIR;
	        
		try
		{
			// If the factory class is missing, the exception is swallowed and the plain "files"
			// folder is used.
			IAppInitFactory factory = (IAppInitFactory) Class.forName("com.dalbelio.appinitimpl.AppInitFactory").newInstance(); 
			if(factory != null)
			{
				IAppInit appInit = factory.getImpl();
				if(appInit != null)
				{
	        	String prefix = appInit.getDocumentPathPrefix();
        	        	if (prefix != null)
        	        	{
                    			docPathString = FILES_DIR + "/" + prefix ;
        	        	}
				}
			}
		}
		catch (Exception e)
		{
		}
        
		File docPath = new File(rootPath, docPathString);
		docPath.mkdirs();
		return docPath.getAbsolutePath();
	}
 	
	/**
	 * Builds the argument map that the selected store's billing module expects, creates the
	 * module, and sets its default purchase and splash callbacks. Any exception, including one
	 * from JSONObject.put, leaves mInternalInAppSystem null, which turns every in-app method into
	 * a no-op.
	 */
	public void createInternalInAppSystem()
	{
	    Log("createInternalInAppSystem");
	    
	    // When an external in-app system is configured, this method does nothing and
	    // mInternalInAppSystem stays null.
	    if (!isExternalInAppSystem()) 
	    {
		    IInAppFactory factory;
		    try 
		    {
			factory = (IInAppFactory) Class
				.forName("com.dalbelio.inappimpl.InAppFactory")
				.newInstance();

			HashMap<String, Object> args = new HashMap<String, Object>();
			    
			 
			String storeId = getResourceString(STORE_ID);
			// Matching is done on the lower-cased store ID, so resource values such as "Google"
			// also match.
			if (storeId.toLowerCase().equals( STORE_ID_PIXTEL ) )
			{
			    args.put("mMainActivity", mGameActivity);
			    args.put("pixtel_key", getResourceString("pixtel_key" ) );
			    // For example, short ID "dd", variant "x", version type "full" and platform
			    // "PHONE" give "ddx_full_phone_".
			    args.put("prefix_game", (getShortGameID() + getResourceString(GAME_SHORT_VARIANT) + "_" + getOriginalVersionType() + "_" + getPlatform() + "_").toLowerCase());
			    
			    InAppCallback pixtelInitCallback = new InAppCallback() {
					
					@Override
					public void callback(HashMap<String, Object> args) {
						String s;
						// When the module supplies no JSON, "{}" is sent so the native side always
						// gets valid JSON.
						if(args.containsKey("initcallbackJson"))
							s = (String) args.get("initcallbackJson");
						else
							s = "{}";
						Log("pixtelInitCallback = " + s);
						pixtelInitCallback(s);
					}
				};
				args.put("pixtelInitCallback", pixtelInitCallback);
			} else if (storeId.toLowerCase().equals( STORE_ID_TRICOLOR ) )
			{
			    args.put("mMainActivity", mGameActivity);
			    args.put("mAppId", getResourceString("namePackage"));
			    args.put("mAppKey", getResourceString("sperasoft_key"));
			} else if (storeId.toLowerCase().equals( STORE_ID_AMAZON ) )
			{
				args.put("mMainActivity", mGameActivity);
			} else if (storeId.toLowerCase().equals( STORE_ID_AMAZON_ARBOR ) )
			{
				args.put("mMainActivity", mGameActivity);
			} else if ( storeId.toLowerCase().equals( STORE_ID_GOOGLE ) || storeId.toLowerCase().equals( STORE_ID_PLAYPHONE )  )
			{
				args.put("mMainActivity", mGameActivity);
				// The request code tells onActivityResult results from the billing flow apart.
				// They reach the module through handleActivityResult.
				args.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
				args.put("mPublicKey", getResourceString(PLAYSTORE_PUBLIC_KEY));
			} else if (storeId.toLowerCase().equals( STORE_ID_NOOK ))
			{
				args.put("mMainActivity", mGameActivity);
				args.put("mIdService", getResourceString("fortumo_id_service"));
				args.put("mSecretKey", getResourceString("fortumo_secret_key"));

				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase() + getResourceString(GAME_SHORT_VARIANT));
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				// Short game ID "dg" gets the currency name "Mana"; every other game gets "Coins".
				jsonGameInfo.put("mCurrency", getShortGameID().equals( "dg" ) ? "Mana" : "Coins");
				
				args.put("mJsonGameInfo", jsonGameInfo);
			} else if (storeId.toLowerCase().equals( "ea" ) ) {
				args.put("mMainActivity", mGameActivity);
				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				args.put("mJsonGameInfo", jsonGameInfo);
			} else if (storeId.toLowerCase().equals("demo"))
			{
				args.put("mMainActivity", mGameActivity);
				
				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				
				args.put("mJsonGameInfo", jsonGameInfo);
			} else if (storeId.toLowerCase().equals("ifree"))
			{
				args.put("mMainActivity", mGameActivity);
				
				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				
				args.put("mJsonGameInfo", jsonGameInfo);
			} else if (storeId.toLowerCase().equals("samsung"))
			{
				args.put("mMainActivity", mGameActivity);
				args.put("mItemGroupId", getResourceString("samsung_inapp_group_id"));

				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				args.put("mJsonGameInfo", jsonGameInfo);
			} else if (storeId.toLowerCase().equals( "mysdk" ) ) {
				args.put("mMainActivity", mGameActivity);
				
				InAppCallback setTagCallback = new InAppCallback() {
					
					@Override
					public void callback(HashMap<String, Object> args) {
						// Each key of the map is one tag; the values are ignored.
						Iterator<?> it = args.keySet().iterator();
						while(it.hasNext()) {
							String tag = (String)it.next();
							if(tag != null)
							{
								setTag(tag);
								Log("setTag: " + tag);
							}
						}
					}
				};
				args.put("mSetTagCallback", setTagCallback);

				InAppCallback removeTagCallback = new InAppCallback() {
					
					@Override
					public void callback(HashMap<String, Object> args) {
						Iterator<?> it = args.keySet().iterator();
						while(it.hasNext()) {
							String tag = (String)it.next();
							if(tag != null)
							{
								removeTag(tag);
								Log("removeTag: " + tag);
							}
						}
					}
				};
				args.put("mRemoveTagCallback", removeTagCallback);
				
				InAppCallback changeUserCallback = new InAppCallback() {
					
					// Overrides the String form of the callback. A null user counts as "". The
					// engine is told to switch user only when the name differs from the stored
					// "activeUser", and the new name is stored first so docPath can pick it up.
					@Override
					public void callback(String user) {
						String prevUser = Game.getGameResource().getSetting("activeUser", "");
						if ((user == null ? "" : user).compareTo(prevUser) != 0) {
							Game.getGameResource().setSetting("activeUser", user == null ? "" : user);
							OFAndroidApp.changeUser_onCommonThread( docPath() );
						}
					}
				};
				args.put("mChangeUser", changeUserCallback);
			}
			
		    	mInternalInAppSystem = factory.createImpl(args);

		    	// Handles purchases that the module reports on its own. There is no request handle
		    	// for these, so opaque 0 is sent along with the reported inAppId.
		    	mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
		    		
		    		@Override
		    		public void callback(final HashMap<String, Object> args) {
		    			// The result is posted to the engine's common thread, not delivered on the
		    			// module's calling thread.
		    			OFAndroidApp.invokeOnCommonThread(new Runnable() {
							
							@Override
							public void run() {
		    			buyInAppSend(0,
			    				(String) args.get("receiptString"),
			    				(Boolean) args.get("success"),
			    				(String) args.get("errorMsg"),
			    				(String) args.get("inAppId"));						
							}
						});
					}
				});
		    	
		    	mInternalInAppSystem.setSplashCallback(new InAppCallbackBool() {
					
					@Override
					public boolean callback() {
						return isSplashScreenActive();
					}
				});
		    	
		    	// onCreate runs only after both callbacks are set, so the module never starts
		    	// without them.
		    	mInternalInAppSystem.onCreate();
			}
			catch (Exception e)
			{
				mInternalInAppSystem = null;
			}
		    Log("endCreateInternalInAppSystem " + (mInternalInAppSystem != null));
	    }
	}

	/**
	 * Creates the social network module only when the SUPPORT_GOOGLE_PLUS resource is set. A
	 * failure leaves mGooglePlus null, and the private Google Plus methods then do nothing.
	 */
	private void createGooglePlus()
	{
	    Log("createSocialNetwork");
	    
	    if (isGooglePlaySupport()) 
	    {
		    
		    try
			{
				mGooglePlus = (ISocialNetwork) Class.forName("com.dalbelio.socialnetworkimpl.SocialNetworkImpl").newInstance();
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("mActivity", mGameActivity);
				args.put("mService", mGameService);
				
				mGooglePlus.createImpl(args);
			}
			catch (Exception e)
			{
				mGooglePlus = null;
			}
			Log("endCreateSocialNetwork " + (mGooglePlus != null));
	    }
	}

	/**
	 * Saves the login state only for the Google store. On other stores getSupportGSN never reads
	 * this setting.
	 */
	private void setSupportGSN(boolean support)
	{
		String storeId = getResourceString(STORE_ID, "");
		if(storeId.toLowerCase().equals( STORE_ID_GOOGLE ) )
		{
			Game.getGameResource().setSetting("supportGSN", support);
		}
	}
	
	/**
	 * Returns false when the resource flag is off. Otherwise force returns true; on the Google
	 * store the saved "supportGSN" value decides, defaulting to true; any other store gets true.
	 */
	private boolean getSupportGSN(boolean force)
	{
		if (!getResourceBoolean(SUPPORT_GAME_SOCIAL_NETWORK, false))
			return false;
		if (force)
			return true;
		String storeId = getResourceString(STORE_ID);
		if (storeId != null && storeId.toLowerCase().equals( STORE_ID_GOOGLE ))
			return Game.getGameResource().getSetting("supportGSN", true);
		return true;
	}
	
	/**
	 * Creates the game social network module. Non-forced calls, made at start-up and on resume,
	 * are skipped after a user logs out on the Google store. A forced call, from showAchievements,
	 * creates the module anyway and asks it to auto-connect.
	 */
	private void createGameSocialNetwork( boolean force )
	{
		Log("createGameSocialNetwork");

	    if (getSupportGSN(force))
	    {
		    
		    try
			{
		    	String storeId = getResourceString(STORE_ID, "").toLowerCase();
				mGameSocialNetwork = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl").newInstance();
				HashMap<String, Object> args = new HashMap<String, Object>();
					
				args.put("mMainActivity", mGameActivity);
				
			
				String prefix = null;
				if(storeId.equals(STORE_ID_GOOGLE)) {
					prefix = "google_";
					args.put("mAppId", getResourceString(GAME_SERVICE_APP_ID));
					// Auto-connect is requested only for forced creation, which follows a user
					// action.
					args.put("mAutoConnect", force);
				} else if(storeId.equals(STORE_ID_AMAZON)) {
					prefix = "amazon_";
				} else if(storeId.equals(STORE_ID_AMAZON_ARBOR)) {
					prefix = "amazon_";
				} 
				
				if(prefix != null) {
					// The resource holds space-separated achievement keys. Each key is looked up
					// as the prefix plus the key, with dots turned into underscores. For example,
					// "ach.first" becomes "google_ach_first"; a missing entry maps to the string
					// "null".
					String[] arr = getResourceString(prefix + "all_achievments").split(" ");
					HashMap<String,String> newAchievement = new HashMap<String, String>();
					for (String key : arr) {
							String var = getResourceString((prefix + key).replace(".", "_"), "null");
							newAchievement.put(key, var);
					}
					
					HashMap<String,String> newLeaderboard = null;
					String allLeaderboard = getResourceString(prefix + "all_leaderboard");
					if (allLeaderboard != null)
					{
						arr = allLeaderboard.split(" ");
						newLeaderboard = new HashMap<String, String>();
						for (String key : arr) {
								String var = getResourceString((prefix + key).replace(".", "_"), "null");
								newLeaderboard.put(key, var);
						}
					}
					
					args.put("mAchievements", newAchievement);
					args.put("mLeaderboard", newLeaderboard);
				}
				
				// A false result is only logged and the module is kept. Only an exception clears
				// it.
				boolean res = mGameSocialNetwork.createImpl(args);
				if (!res)
		    		Log("Can't create game social network");
			}
			catch (Exception e)
			{
				Log("FatalError: Create game social network");
		    	mGameSocialNetwork = null;
			}
			Log("endCreateGameSocialNetwork " + (mGameSocialNetwork != null));
	    }
	}   
	
	/**
	 * Static so that it can run from the Application before the activity exists. Each back end is
	 * in its own try block, so one that fails does not stop the other.
	 */
	public static void CreateExtendsLibs(Application application)
	{
		try 
		{
			AnalyticsEverething appsflyerImpl  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AppsFlyerImpl").newInstance();
			appsflyerImpl.init(application, null);
			mAnalyticsSystem.put(APPSFLYER, appsflyerImpl);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create AppsFlyer Analytics analytics system");
		}
    	
		try 
		{
			AnalyticsEverething areametric  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AreametricsImpl").newInstance();
			areametric.init(application, null);
			mAnalyticsSystem.put("areametric", areametric);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create cuebiq Analytics analytics system");
		}
	}

	/**
	 * Creates each analytics back end whose IDs are in resources. A missing ID throws on purpose
	 * so that its catch block skips that back end. Each one that loads is stored under its
	 * constant key in the shared map, and any back end already there under that key is replaced.
	 */
	private void createAnalyticsSystem()
    {
        Log("createAnalyticsSystem");
        
		try {
			HashMap<String, Object> args = new HashMap<String, Object>();
	        
	        String applicationID = getResourceString( YANDEX_METRICA_ID, null );
	        if(!Utils.valid(applicationID))
	        {
	        	Log("not Yandex");
	        	throw new NullPointerException("not found yandexMetricaID");
	        }
	
	        args.put(APPLICATION_ID, applicationID);
	        args.put(CONTEXT, mGameActivity.getApplicationContext());
			
			AnalyticsEverething yandexMetrica  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.YandexMetricaImpl").newInstance();
			yandexMetrica.init(args);
			mAnalyticsSystem.put(YANDEX_METRICA, yandexMetrica);
		} catch (Exception e) {
			Log("FatalError: Create YandexMetrica analytics system");
		}

        try {
			HashMap<String, Object> args = new HashMap<String, Object>();
	        
	        String applicationID = getResourceString( AMPLITUDE_ID, null );
	        if(!Utils.valid(applicationID))
	        {
	        	Log("not Amplitude");
	        	throw new NullPointerException("not found AmplitudeId");
	        }
	        
	        args.put("amplitudeID", applicationID);
	        args.put("UDID", getUDID());
			
			AnalyticsEverething amplitude  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AmplitudeImpl").newInstance();
			amplitude.init(mGameActivity.getApplicationContext(), mGameActivity.getApplication(), args);
			mAnalyticsSystem.put(AMPLITUDE, amplitude);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create Amplitude analytics system");
		}

		try 
		{
			HashMap<String, Object> args = new HashMap<String, Object>();
	        
			String gameKey = getResourceString( GAMEANALYTICS_GAMEKEY, null );
			String secretKey = getResourceString( GAMEANALYTICS_SECRETKEY, null );
	        if(!Utils.valid(gameKey) || !Utils.valid(secretKey))
	        {
	        	Log("not GameAnalytics");
	        	throw new NullPointerException("not found GameAnalytics");
	        }
	
	        args.put(GAMEANALYTICS_GAMEKEY, gameKey);
	        args.put(GAMEANALYTICS_SECRETKEY, secretKey);
	        args.put("UDID", getUDID());
			
			AnalyticsEverething gameAnalytics  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.GameAnalyticsImpl").newInstance();
			gameAnalytics.init(mGameActivity, args);
			mAnalyticsSystem.put(GAMEANALYTICS, gameAnalytics);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create GAMEANALYTICS analytics system");
		}
		
		try 
		{
			HashMap<String, Object> args = new HashMap<String, Object>();

			String secretKey = getResourceString( FLURRYANALYTICS_SECRETKEY, null );
	        if(!Utils.valid(secretKey))
	        {
	        	Log("not flurri");
	        	throw new NullPointerException("not found FlurrryAnalytics");
	        }
	
	        args.put(FLURRYANALYTICS_SECRETKEY, secretKey);
			
			AnalyticsEverething flurryAnalytics  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.FlurryAnalytics").newInstance();
			flurryAnalytics.init(mGameActivity, args);
			mAnalyticsSystem.put(FLURRYANALYTICS, flurryAnalytics);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create FlurrryAnalytics analytics system");
		}
		
		try 
		{
			AnalyticsEverething cuebiq  = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.CuebiqImpl").newInstance();
			cuebiq.init(mGameActivity, null);
			mAnalyticsSystem.put(CUEBIQ, cuebiq);
		} 
		catch (Exception e) 
		{
			Log("FatalError: Create cuebiq Analytics analytics system");
		}

		// The APPSFLYER entry comes from CreateExtendsLibs, which has no activity, so it is given
		// the activity here.
		AnalyticsEverething appsFlyer = mAnalyticsSystem.get(APPSFLYER);
		if(appsFlyer != null)
	    	appsFlyer.setActivity(mGameActivity);
		
	}

	/**
	 * A failure is only printed, and mValintaImpl stays null.
	 */
	private void createExtendLibs()
	{
		try 
		{
			mValintaImpl = (IExtendLibs) Class.forName("com.dalbelio.ValintaImpl").newInstance();
			mValintaImpl.init(mGameActivity);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Runs only on API level HONEYCOMB or higher and only once; a later call after success does
	 * nothing. On failure mLootsie is null and every Lootsie method below does nothing or returns
	 * its default.
	 */
	private void createLootsie()
	{
	    Log("createLootsie");
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mLootsie == null)
	    {
		   
		    try
			{
				mLootsie = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl_Lootsie").newInstance();
				HashMap<String, Object> args = new HashMap<String, Object>();
				
				args.put("mMainActivity", mGameActivity);
				args.put("mLinearLayout", Game.getGameResource().getResourceId( "id", "rewardList_test" ) );
				args.put("LootsieKey", getResourceString("LootsieKey"));
				
					
				ILootsieCallback callback = new ILootsieCallback() {
					
					@Override
					public void updatePoint(int points) {
						lootsieUpdatePoint(points);
					}
					
					@Override
					public void connect(boolean enabled) {
						lootsieConnect(enabled);
					}
					
		
					@Override
					public void showLootsieLayout() {
			    			// The layout request is sent on to the engine's common thread. Points
			    			// and connect events go straight to their native callbacks.
			    			OFAndroidApp.invokeOnCommonThread(new Runnable() {
								
								@Override
								public void run() {
						    		lootsieShowLayout();
								}
							});
					}
				};
				args.put("IAvailablePoint", callback);

				mLootsie.createImpl(args);
			}
			catch (Exception e)
			{
				mLootsie = null;
			}
			Log("endCreateLootsie " + (mLootsie != null));
	    }
	}
	/**
	 * This method and the ones below post module calls to the UI thread. Each one checks for null
	 * at call time, not when the posted task runs.
	 */
	public void showAchievementsLootsie()
	{
		if (mLootsie != null)
		    mGameActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					mLootsie.showAchievements(null);
				}
			});
	}

	public void showRewardsLootsie()
	{
		if (mLootsie != null)
		    mGameActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					mLootsie.showReward();
				}
			});
	}

	public boolean isConnectLootsie()
	{ 
		return mLootsie == null ? false : mLootsie.isConnect(); 
	}
	
	public void reportAchivementInLootsie( final String achivement )
	{
		if (mLootsie != null)
		    mGameActivity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					// Always reports the achievement as 100 percent complete.
					mLootsie.reportAchievement(achivement, 100f);
				}
			});
	}
	
	public void setVisibleReward(final boolean visible, final String param)
	{
		if(mLootsie != null)
		    mGameActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					mLootsie.setVisibleReward(visible, param);
				}
			});
	}
	
	public String getAchivemenet()
	{ 
		return mLootsie != null ? mLootsie.getAchivement() : ""; 
	}
	
	public String getUserId_2()
	{ 
		return mLootsie != null ? mLootsie.getUserId() : null; 
	}	
	public void registerLootsie()
	{
		if (mLootsie != null)
			mLootsie.connectToGameCenter(null);
	}
	
	/**
	 * Shuts down the modules that own resources and clears each field, so later calls see null and
	 * do nothing. The engine is stopped before the unlock receiver from initGame is unregistered.
	 */
	public void onDestroy()
	{
		Log("onDestroy");
		if (mAdManager  != null)
		{
			mAdManager.onDestroy();
			mAdManager = null;
		}
		if (mGameSocialNetwork != null)
		{
			mGameSocialNetwork.onDestroy();
			mGameSocialNetwork = null;
		}
		if (mInternalInAppSystem != null)
		{
			mInternalInAppSystem.onDestroy();
			mInternalInAppSystem = null;
		}
		if (mLootsie != null)
		{
			mLootsie.onDestroy();
			mLootsie = null;
		}
		OFAndroidApp.destroy_onCommonThread();
		
		mGameActivity.unregisterReceiver(mGameUnlockReceiver);
 	
		Log("onDestroy end");
}
	
	public void onRestart() 
	{
		// Sets a static flag on the receiver class. The instance check only shows that initGame
		// registered a receiver.
		if(mGameUnlockReceiver != null)
			GameUnlockReceiver.IS_NEED_RELOAD = true;

		if (mInternalInAppSystem != null)
			mInternalInAppSystem.onRestart();
	}
	
	private boolean mLaunchedFromAlarm;
	/**
	 * Resumes the engine and every module. The native event proxy is installed first so that
	 * events from later steps reach the engine, and scheduled notifications are cleared because
	 * the game is now in the foreground.
	 */
	public void onResume()
	{
		Log("onResume");
		
		
		
		CppEventManager.setProxy ( this );
		attachEvents();
		
		if( digitalStarImpl != null )
		    digitalStarImpl.onResume();
		
		clearLocalNotifications();
		
		// Sends the alarm-launch flag to the engine only on the first resume; later resumes send
		// false.
		OFAndroidApp.resume_onCommonThread( mLaunchedFromAlarm );
		mLaunchedFromAlarm = false;
		
		mAndroidSound.onResume();
		
		if (mInternalInAppSystem != null)
	        mInternalInAppSystem.onResume();

		if(mAdManager != null)
			mAdManager.onResume();
		
		
		// The social network is recreated here if it is missing, for example after a logout
		// destroyed it. getSupportGSN may still refuse this on the Google store.
		if(mGameSocialNetwork != null)
			mGameSocialNetwork.onResume(mGameActivity);
		else
			createGameSocialNetwork(false);
		
		if(mFacebookImpl != null)
			mFacebookImpl.onResume(getResourceString(FACEBOOK_APP_ID));
		
		if(mTwitterImpl != null)
			mTwitterImpl.onResume(null);
		
		for( AnalyticsEverething it: mAnalyticsSystem.values() ) {
			it.onResume( mGameActivity );
		}
		
		if(mLootsie != null) {
			mLootsie.onResume(mGameActivity);
		}
		
		
		Log("onResume end");
	}

	public void onStart() 
    {
		Log("onStart");
		
		
		if(mAdManager != null)
			mAdManager.onStart();


		if(mFacebookImpl != null)
			mFacebookImpl.onStart();
		
		if(mGameSocialNetwork != null)
			mGameSocialNetwork.onStart(mGameActivity);
		
		if(mGooglePlus != null)
			mGooglePlus.onStart();
		
		Log("onStart end");
	}

	/**
	 * Undoes onResume in roughly the same order. The engine is paused before the proxy is removed,
	 * and after that native events get no Java proxy until the next resume.
	 */
	public void onPause()
	{
		Log("onPause");
		
		if (mAndroidSound != null)
			mAndroidSound.onPause();
		if (mInternalInAppSystem != null)
	        mInternalInAppSystem.onPause();
		
		if(mAdManager != null)
			mAdManager.onPause();

		if(mGameSocialNetwork != null)
			mGameSocialNetwork.onPause();
		
		for( AnalyticsEverething it: mAnalyticsSystem.values() ) {
			it.onPause( mGameActivity );
		}
		
		if (mLootsie != null) {
			mLootsie.onPause();
		}
		OFAndroidApp.pause_onCommonThread();
		
		CppEventManager.setProxy ( null );
		
		
		Log("onPause end");
	}

	public void onStop() 
    {
		Log("onStop");
		
		
		if(mAdManager != null)
			mAdManager.onStop();

		if(mFacebookImpl != null)
			mFacebookImpl.onStop();
		
		if(mGooglePlus != null)
			mGooglePlus.onStop();
		
        if (mInternalInAppSystem != null)
	        mInternalInAppSystem.onStop();
        
        for( AnalyticsEverething it: mAnalyticsSystem.values() ) {
			it.onStop( mGameActivity );
		}
        
		Log("onStop end");
	}

	/**
	 * Saves nothing, so the modules keep no state across activity recreation through this method.
	 */
	public void onSaveInstanceState(Bundle outState){

	}
	
	/**
	 * Sends the result to every module that may have started an activity. Each module checks its
	 * own request code.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
        Log("onActivityResult");
        
		if(mFacebookImpl != null)
			mFacebookImpl.onActivityResult(requestCode, resultCode, data);


		if (mInternalInAppSystem != null)
			mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);
		
		if(mGameSocialNetwork != null)
		{
			mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
			// After the module handles the result, a logged-out state is saved through
			// setSupportGSN and the module is destroyed. On the Google store this stops later
			// non-forced recreation.
			boolean p = !mGameSocialNetwork.isLogOut();
			setSupportGSN(p);
			if (!p)
			{
				mGameSocialNetwork.onDestroy();
				mGameSocialNetwork = null;
			}
		}
		
		if(mGooglePlus != null)
			mGooglePlus.onActivityResult(requestCode, resultCode, data);
		
		if(mAdManager != null)
			mAdManager.onActivityResult(requestCode, resultCode, data);
		
		
		Log("onActivityResult end");
	}
	
	public void onNewIntent(Intent intent)
	{
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onNewIntent(intent);
		}
	}
		
	/**
	 * Request code passed to the Google or Playphone billing module as mActivityCode.
	 */
	private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;
	
	public boolean onKeyDown( int keyCode, KeyEvent msg )
	{
		// Back is always consumed and sent to the engine, so the system back action never runs
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OFAndroidApp.backPressed_onCommonThread();
			return true; 
		}

		return false; // false = the default action runs
		
	}

	private void changeStoredVersionType(String type)
	{
		Game.getGameResource().setSetting( "version", type );
	}
	
	private String getStoredVersionType()
	{
		return Game.getGameResource().getSetting( "version", null );
	}
	
	private boolean checkInAppEnabled()
	{
		return isInAppEnabled();
	}
	
	/**
	 * Returns null instead of throwing when the player can't be created, so the native caller must
	 * check for null.
	 */
	public Player createPlayer(String filename, long nativePlayer) {
		Player player;
		try {
			player = new Player(mGameActivity, filename, nativePlayer);
		}
		catch (IOException ex) {
			player = null;
			Log("Can't create player for \"" + filename + "\"");
		}
		return player;
	}
	
	public AndroidSound getAndroidSound() {
		return mAndroidSound;
	}
	
	public String getUDID(){
		
		return Utils.getUDID(mGameActivity);
	}
	
	/**
	 * Any exception from the lookup gives "".
	 */
	public String getCountry()
	{
		String country = "";
		try {
			country = Utils.getCountry(mGameActivity);
		} catch (Exception e) {}
		
			
		Log("country = " + country);
		return country;
	}
	
	public String getCurrentConnectBSSID()
	{
		return Utils.getCurrentBSSID(mGameActivity);
	}

	public String getAdMobID(){
			return "";
	}
	
	/**
	 * Opens the store's product details screen for the EAN. Returns false if startActivity throws,
	 * for example when no app handles the action.
	 */
	public boolean nookStore(String ean){
		try {
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra(PRODUCT_DETAILS_EAN, ean);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(intent);

			return true;
		} catch (Exception ex) {
			Log("nookStore = Exception: " + ex.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * The argument is either a JSON object with "store" and "ean" fields or a plain URL. Only text
	 * that fails to parse as JSON, or that lacks "store", is opened as a link. JSON naming any
	 * store other than nook does nothing.
	 */
	public void openBrowserWithUrl(String url)
	{
		boolean isBrowser = false;
		try 
		{
			JSONObject jsonUrl = new JSONObject(url);
			String adress = (String) jsonUrl.get("store");
			if(adress.equals(STORE_ID_NOOK))
			{
				nookStore( jsonUrl.getString("ean") );	
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			isBrowser = true;
		}
		if(isBrowser)
		{
			if (!openLink(url)) {
				Log("Couldn't open browser with url " + "\"" + url + "\"");
			}
		}
	}
	
	public boolean isCanSendMail()
	{
		return Game.getGameResource().getBoolean( SUPPORT_SEND_MAIL );
	}

	/**
	 * The message/rfc822 type limits the chooser to mail apps. Any failure, such as no app, is
	 * only logged.
	 */
	public void sendMail(String addr, String subj, String body) 
	{
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { addr });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(Intent.createChooser(intent, "")); 
		}
		catch (Exception ex) {			
			Log("Couldn't send mail");
		}
	}
    
    /**
     * Returns null if getPackageName throws.
     */
    public String getPackage() {
		String s = null;
		
		try {
			s = mGameActivity.getPackageName();
		}
		catch (Exception ex) {
			// Do nothing
		}
		
		return s;		
	}

	/**
	 * The comma-separated list becomes the ID list, so "a,b" gives ["a", "b"]. When in-app is
	 * disabled or no system exists, nothing is sent back to the native side.
	 */
	public void retrievePriceList(String listOfInApps, final long opaque) {
		Utils.Log( TAG, "retrievePriceList " + listOfInApps );
		try {
			if (checkInAppEnabled()) {
        	String[] splitted = listOfInApps.split(",");
        	List<String> lst = Arrays.asList(splitted);
			
			if (mInternalInAppSystem != null) {
					InAppCallback callback = new InAppCallback() {
					
					@Override
					public void callback(HashMap<String, Object> args) {
						// The reply uses the opaque value the module returns in args, not the one
						// captured here.
						retrievePriceListSend(
								(String) args.get("prices"),
								(Long) args.get("opaque"));
					}
				};
				mInternalInAppSystem.retrievePriceList(lst, opaque, callback);
			}
			}
			}
			catch (Exception ex) {
				Log("Couldn't retrieve price list");
			}
	}
	
	private static synchronized native void retrievePriceListCallback(String prices, long opaque);
	public static synchronized void retrievePriceListSend(String prices, long opaque) {
		String ret = prices.replace('\u00a0', ' ');
		Utils.Log( TAG, "PricesGet " + ret );
		retrievePriceListCallback(prices, opaque);
	}
			
	/**
	 * Same pattern as retrievePriceList: the module's result is sent to the native callback with
	 * the opaque value it returns.
	 */
	public void retrievePurchases(final long opaque) {
		try {
			if (checkInAppEnabled()) {
				if (mInternalInAppSystem != null) {
					InAppCallback callback = new InAppCallback() {
						
						@Override
						public void callback(HashMap<String, Object> args) {
							retrievePurchasesSend((String) args.get("items"),
									(Long) args.get("opaque"));
						}
					};
					mInternalInAppSystem.retrievePurchases(opaque, callback);
					
				}
			}
		}
		catch (Exception ex) {
			Log("Couldn't retrieve purchases");
		}
	}
	
	private native static void retrievePurchasesCallback(String items, long opaque);
	
	public static void retrievePurchasesSend(String items, long opaque) {
		retrievePurchasesCallback(items, opaque);
	}
	
	/**
	 * Returns false when no in-app system exists, which also blocks every purchase method through
	 * checkInAppEnabled.
	 */
	public boolean isInAppEnabled() {
		return mInternalInAppSystem != null ? mInternalInAppSystem.isInAppEnabled() : false;
	}
	
	public boolean hasInAppSupport() {
		
		return getResourceBoolean(SUPPORT_INAPP, false);
	}

	public boolean hasNonConsumableInApps() {
		
		if (mInternalInAppSystem != null)
		{
			return mInternalInAppSystem.hasNonConsumableInApps();
		}
		Utils.Log("Game doesn't have internal inapp system");
		return false;
	}

	/**
	 * A normal purchase result is sent to the engine's common thread with an empty inAppId. When
	 * the request throws, a failure is still reported, from a new thread and with this item's
	 * name, so the native caller gets an answer either way.
	 */
	public void buyInApp(final String name, final long opaque) {
			try {
				if (checkInAppEnabled()) {
					Log("buyInApp= " + name);
					if (mInternalInAppSystem != null) {
						
						InAppCallback callback = new InAppCallback() {
							
							@Override
							public void callback(final HashMap<String, Object> args) {
								OFAndroidApp
										.invokeOnCommonThread(new Runnable() {

											@Override
											public void run() {
												buyInAppSend(
														(Long) args
																.get("opaque"),
														(String) args
																.get("receiptString"),
														(Boolean) args
																.get("success"),
														(String) args
																.get("errorMsg"),
														"");
											}
										});
							}
						};
						mInternalInAppSystem.buyInApp(name, opaque, callback);
					}
				}
			}
			catch (Exception ex) {
				Log("Couldn't buy In-App item: " + ex.toString());
				final String errorString = ex.toString();
				Thread informThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						buyInAppSend(opaque, "", false, errorString, name);
					}
				});
				informThread.start();
			}
	}

	/**
	 * Sends a purchase event to every analytics back end. The YANDEX_METRICA entry gets name,
	 * price and currency. All the others get name, price and the receipt's Data and Sig fields.
	 * Nothing is sent when the map is empty.
	 */
	public void eventBuyInApp(String name, String priceStr, float price, String receiptString)
	{
		AnalyticsEverething yandexMetrica = mAnalyticsSystem.get(YANDEX_METRICA);
		if (mAnalyticsSystem.size() != 0)
		{
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("InAppName", name);
			data.put("InAppPrice", String.valueOf(price));
			
			if (yandexMetrica != null)
			{
				// Currency comes from the price text: "$" gives "USD", the other checked character
				// gives the second fixed code, and anything else gives "".
				String currency = priceStr.toLowerCase();
				if (currency.contains("$"))
					currency = "USD";
				else if (currency.contains("\u0440"))
					currency = "\u0420\u0423\u0411";
				else
					currency = "";
				data.put("InAppCurrency", currency);
				yandexMetrica.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, data);
			}
			
			String Data = null;
			String Sig = null;
			// A receipt that is not JSON or lacks these fields leaves both values null, and they
			// are still added to the map.
			try
			{
				JSONObject jsonInfo = new JSONObject(receiptString);
				Data = jsonInfo.getString("Data");
				Sig = jsonInfo.getString("Sig");
			}
			catch (Exception e) {}
			data.put("DataSignature", Sig);
			data.put("PurchaseData", Data);
			
			// the Yandex system has already received the event above
			for( AnalyticsEverething analytics: mAnalyticsSystem.values() ) {
				if (yandexMetrica != analytics)
					analytics.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, data);
			}
		}
	}
	
	public void extendEvent(String name, String value)
	{
		for( AnalyticsEverething it: mAnalyticsSystem.values() ) {
			it.Event(name, value);
		}
	}

	/**
	 * Static so that callbacks from other threads can report without an instance. opaque 0 marks a
	 * purchase that no native request started.
	 */
	public static void buyInAppSend(long opaque, String receiptString, boolean success, String errorMsg, String inAppId) {
		Log("buyInAppSend receiptString="+receiptString+"   success="+success+"  errorMsg"+errorMsg);
		buyInAppCallback(opaque, receiptString, success, errorMsg, inAppId);
	}
	
	private native static void buyInAppCallback(long opaque, String receiptString, boolean success, String errorMsg, String inAppId);
	private native static boolean isSplashScreenActive();
	static native void pixtelInitCallback(String json);
	
	/**
	 * Same pattern as buyInApp, but the module's reply is sent straight to the native callback
	 * without switching threads.
	 */
	public void consumeInApp(String name, final long opaque) {
		try {
			if (checkInAppEnabled()) {
				if (mInternalInAppSystem != null)
				{
					
					InAppCallback callback = new InAppCallback() {
						
						@Override
						public void callback(HashMap<String, Object> args) {
							consumeInAppSend(
									(Long) args.get("opaque"),
									(Boolean) args.get("success"),
									(String) args.get("errorMsg"));
							
						}
					};
					mInternalInAppSystem.consumeInApp(name, opaque, callback);
				}
			}
		}
		catch (Exception ex) {
			Log("Couldn't consumeInApp");
		}
	}
	
	private native static void consumeInAppCallback(long opaque, boolean success, String errorMsg);
	
	public static void consumeInAppSend(long opaque, boolean success, String errorMsg) {
		consumeInAppCallback(opaque, success, errorMsg);
	}
	
	/**
	 * A version type saved through setVersionType takes precedence over the packaged resource. If
	 * reading throws, "debug" is returned.
	 */
	public String getVersionType() {
		String ret = null;

		try {
			ret = getStoredVersionType();
			if (ret == null)
				ret = getOriginalVersionType();
		}
		catch (Exception ex) {
			ret = "debug";
			Log("Couldn't retrieve version type");
		}

		return ret;
	}

	public String getOriginalVersionType() {
		return getResourceString(VERSION_TYPE);
	}

	public void setVersionType(String type) {
		try {
			changeStoredVersionType(type );
		}
		catch (Exception ex) {
			Log("Couldn't set version type" );
		}
	}

	public String getGameID() {
	        return getResourceString(GAME_ID);
	}
	
	public String getShortGameID()  {	
	        return getResourceString(SHORT_GAME_ID);
	}
	
	public String getDeviceDesc() {
		return (android.os.Build.BRAND + " " +
			android.os.Build.PRODUCT + " " +
			"(" + android.os.Build.MODEL + ")");
	}
	
	/**
	 * Falls back in order: review URL, then full market link, then the store-specific link. Each
	 * step is used only if it is a valid URL.
	 */
	public String getReviewUrl() {
	    String link = getResourceString(REVIEW_URL);
	    if(!Utils.valid(link) || !Utils.validURL(link))
		link = getFullMarketLink();
	    return link;
	}

	public String getFullMarketLink() {
	    String link = getResourceString(FULL_MARKET_LINK);
	    if (!Utils.validURL(link))
		link = getUniverseStoreLink();
	    return link;
	}
	
	/**
	 * Builds a link from the package name for the Amazon and Google stores and reads it from
	 * resources for nook. Any other store gives "".
	 */
	public String getUniverseStoreLink() {
	    String link = "";

		if (compareResourceString(STORE_ID, STORE_ID_AMAZON) )
		{
		    String packageName = getPackage();
		    link = "amzn://apps/android?p=" + packageName;
		} else if (compareResourceString(STORE_ID, STORE_ID_GOOGLE) )
		{
		    String packageName = getPackage();
		    link = "https://play.google.com/store/apps/details?id="+packageName;
		} else if (compareResourceString(STORE_ID, STORE_ID_NOOK)) {
		    link = getResourceValue( FULL_MARKET_LINK );
		}

		return link;
	}
	
	public String getResourceValue( String params ) 
	{
		String link = getResourceString( params );
		if(!Utils.valid(link))
		    link = "";

		return link;
	}

	public String getStore() {
		return getResourceString(STORE_ID).toUpperCase();
	}

	public String getPlatform () {
		return getResourceString(PLATFORM).toUpperCase();
	}
	
    public String getRegion() {
		String ret = null;
		
		try
		{
			ret = Locale.getDefault().getCountry();
		}
		catch (Exception ex)
		{
			Log("Couldn't retrieve region");
			ret = "";
		}
		
		return ret;	
    }

    public String getSystemLocalizationList(){
    	Locale[] locales = Locale.getAvailableLocales();
    	// The default language comes first and is followed by every available locale's language,
    	// each upper-cased and followed by a space, duplicates included, for example "EN EN FR DE
    	// ".
    	String localesString  = Locale.getDefault().getLanguage().toUpperCase( Locale.US ) +" ";
    	for(int i = 0; i < locales.length; i++){
    		 localesString += locales[i].getLanguage().toUpperCase(Locale.US);
    		 localesString += " ";
    	}
    	return localesString;
    }
	
    public String getVersion() {
		// Returned unchanged when the package info can't be found.
		String versionName   = "o_O";
		try {
			versionName = mGameActivity.getPackageManager()
				.getPackageInfo(getPackage(), 0)
				.versionName;
		}
		catch (PackageManager.NameNotFoundException ex) {
			// Do nothing
		}
		
		return versionName;
	}
    
	public boolean isExternalInAppSystem(){		
        return getResourceBoolean( SUPPORT_EXTERNAL_INAPP_SYSTEM, false );
	}
	
	/**
	 * Missing keys give "" in this form; the two-argument form lets callers ask for null or
	 * another default.
	 */
	public String getResourceString(String key)
	{
	    return Game.getGameResource().getString( key, "" );
	}
	
	public String getResourceString(String key, String defValue)
	{
	    return Game.getGameResource().getString( key, defValue );
	}

	public boolean getResourceBoolean(String key)
	{
	    return getResourceBoolean(key, false);
	}
	
	public boolean getResourceBoolean(String key, boolean defValue)
	{
	    return Game.getGameResource().getBoolean( key, defValue );
	}
	
	
	public String getApkFileName() {
		return mGameActivity.getPackageResourcePath();
	}

	/**
	 * Despite the parameter name, the argument is passed to getPackageInfo as a package name. Any
	 * failure counts as not installed.
	 */
	public boolean isAppInstalled(String uri) {
	    PackageManager pm = mGameActivity.getPackageManager();
	    boolean app_installed = false;
	    try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
	    } 
	    catch (Exception e) {
	        app_installed = false;
	    }
	    
	    return app_installed;
	}	
	
	
	/**
	 * Returns the directory entries as a JSON array string, "[]" when none are found. The app
	 * files folder is read from disk; other paths are tried in the debug folder, then the
	 * downloaded resources, then APK assets.
	 */
	private String listDir(String dir) {

		JSONArray result = new JSONArray();
		String[] ar = null;
		// The "/" is added because callers pass the path without its leading slash.
		if ( ("/" + dir).equals( mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR ))
		{
			ar = new File(dir).list();
		}
		else
		{
			try 
			{
				if(pathToAssets(dir) != null)
					ar = new File(pathToAssets(dir)).list();
				else
					if (mExtendedResources != null && mExtendedResources.isSupport())
						ar = mExtendedResources.getListDir(dir);
				else
					ar = mGameActivity.getAssets().list(dir);
			}
			catch (IOException e)
			{
				Log("DirList( " + dir + " )  IOException");
			}
		}		
		if (ar != null)
			for (String path : ar)
				result.put(path);			
		return result.toString();	
	}

	/**
	 * Reads a whole file and always calls the native callback once. On any failure the callback
	 * receives whatever array exists at that point, the empty one if the stream was never opened.
	 * Files ending in ".json" are read as ".json.amr", so "data/level.json" is loaded from
	 * "data/level.json.amr".
	 */
	public void loadResource(String filename, long opaque)
	{
		InputStream inputStream = null;
	    byte[] data = new byte[0];
	    try {
	        int i = filename.lastIndexOf('.');
	        if( i > 0 )
	        {
	            if( filename.substring( i + 1 ).equals( "json" ) )
	            {
	                filename += ".amr";
	            }
	        }
	        
	        // Takes the directory part with a leading "/" to check it against the app files
	        // folder. For "a.txt" there is no separator, so Math.max gives an empty prefix and
	        // filepath is "/".
	        String filepath = "/" + filename.substring( 0, Math.max( 0, filename.lastIndexOf( File.separator ) ) );
	        if( filename.startsWith( "/" ) )
	            filename = filename.substring(1);

	        if( filepath.startsWith( mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR ) )
	            inputStream = new FileInputStream( filename );
	        else if(pathToAssets(filename) != null)
                    inputStream = new FileInputStream( pathToAssets(filename) );
	        else 
	        {
	            if (mExtendedResources != null && mExtendedResources.isSupport())
	            {
	                // music.xml and sounds.xml are always read from the APK, never from the
	                // downloaded resources.
	                if(! (filename.contains("music.xml") || filename.contains("sounds.xml") ) )
	                    inputStream = mExtendedResources.getStream(filename);
	                
	                if(inputStream == null)
	                    inputStream = mGameActivity.getAssets().open(filename);
	            }
	            else
	                inputStream = mGameActivity.getAssets().open(filename);
	        }
	        
			data = new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();
	    }
	    catch(Exception e) {}
	    
		loadResourceCallback(opaque, data, data.length);
	}

	private native static void loadResourceCallback( long opaque, byte[] data, int length );
	
	/**
	 * Returns null when the asset can't be opened as a descriptor, for example when it is missing.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String fileName) {
		AssetFileDescriptor descriptor = null;		

		try {
			descriptor = mGameActivity.getAssets().openFd(fileName);
		}
		catch (Exception ex) {
		}
		
		return descriptor;
	}
    
	/**
	 * Starts the external payment activity on the UI thread. The result callback is put in the
	 * intent as a serializable extra, so the activity can return opaque and isBuy through
	 * buyManaSendExternalInAppSystem.
	 */
	public void buyManaExternalInAppSystem(final long opaque)
	{
		try
		{
		    mGameActivity.runOnUiThread( new Runnable() 
		    {		        
		        @Override
		        public void run() 
		        {
					InAppCallbackExternalSystem callback = 
							new InAppCallbackExternalSystem() 
									{
										private static final long serialVersionUID = 1L;

										@Override
										public void callback(HashMap<String, Object> args) {
											buyManaSendExternalInAppSystem(
													(Long) args.get("opaque"),
													(Boolean) args.get("isBuy"));
										}
		
										// These empty methods take over serialization of this
										// callback, so none of its state is written or read.
										private void writeObject(ObjectOutputStream out) {
										}
										
										private void readObject(ObjectInputStream in) {
										}
									};
					Intent intent = null;
					try 
					{
						Class<?> clazz = Class.forName("com.dalbelio.inappimpl.InAppImpl");
						intent = new Intent(mGameActivity, clazz);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					intent.putExtra("mCallback", callback);
					intent.putExtra("mOpaque", opaque);
					intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
					intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));
					mGameActivity.startActivity(intent);
                }
            });
		}
		catch( Exception e )
		{
			Log("Can't create external in-app system");
			
		}
	}
	
	public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy)
	{
			Log("Callback from activity");
			buyManaCallbackExternalInAppSystem( opaque, isBuy );
	}

	private native static void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy);

	public void setSharedPreferences (String key, String value)
	{
		Game.getGameResource().setSetting( key, value );		
	}
	
	public String getSharedPreferences (String key)
	{
		return Game.getGameResource().getSetting( key, null );
	}

	/**
	 * Uses the forced check, so only the resource flag matters and a previous logout is ignored.
	 */
	public boolean hasGameSocialNetwork()  {
		return getSupportGSN(true);
	}
	
	/**
	 * A completion callback is attached only when not yet connected and opaque is non-zero. Zero
	 * means the native caller wants no reply, and an already connected module gets no callback.
	 */
	public void connectToGameCenter(final long opaque)
	{
		if(mGameSocialNetwork != null)
		{
			IGSNCallback callback = null;
			if (!mGameSocialNetwork.isConnect() && opaque != 0)
			{
				callback = new IGSNCallback() {
					
					@Override
					public void callback(boolean result) {
						connectToSocialNetworkCallback(opaque, result);
					}
				};
			}
			mGameSocialNetwork.connectToGameCenter(callback);
		}
	}
	private native static void connectToSocialNetworkCallback(long opaque, boolean value);
	
	public void reportAchievement(String achievementName, float percent)	{
		if (mGameSocialNetwork != null)
			mGameSocialNetwork.reportAchievement(achievementName, percent);
	}
	
	public void reportScore(final String key, final long score)	{
		if (mGameSocialNetwork != null)
			mGameSocialNetwork.reportScore(score, key);
	}
	
	/**
	 * When not connected, the callback shows achievements again once a connection succeeds. If the
	 * module does not exist, a forced creation is started instead and nothing is shown on this
	 * call.
	 */
	public void showAchievements(){
		if (mGameSocialNetwork != null)
		{
			IGSNCallback callback = null;
			if (!mGameSocialNetwork.isConnect())
			{
				callback = new IGSNCallback() {
					
					@Override
					public void callback(boolean result) {
						if(result)
							mGameSocialNetwork.showAchievements(null);
					}
				};
			}
			
			mGameSocialNetwork.showAchievements(callback);
		}
		else
		{
			createGameSocialNetwork(true);
		}
	}

	/**
	 * Like showAchievements, except that a missing module is not created here.
	 */
	public void showLeaderboard(final String game){
		if (mGameSocialNetwork != null){
			IGSNCallback callback = null;
			if (!mGameSocialNetwork.isConnect()){
				callback = new IGSNCallback() {
					
					@Override
					public void callback(boolean result) {
						if(result)
							mGameSocialNetwork.showLeaderboard(game, null);
					}
				};
			}
			
			mGameSocialNetwork.showLeaderboard(game, callback);
			
		}
	}
	
	/**
	 * Checks only that the module exists, not that it is signed in.
	 */
	public boolean isConnectToGSN(){
		return mGameSocialNetwork != null;
	}
		
	public boolean isGooglePlaySupport()
	{
		return Game.getGameResource().getBoolean( SUPPORT_GOOGLE_PLUS );
	}
	
	private void connectToGooglePlus(final long opaque)
	{
		if (mGooglePlus != null)
		{
			mGooglePlus.connect(
					opaque,
					new ISocialNetworkCallback() {
						
						@Override
						public void callback(HashMap<String, Object> args) {
							boolean isConnect = (Boolean) args.get("mIsConnect");
							long opaque = (Long) args.get("mOpaque");
							String id = (String)args.get("mId");
							connectToGooglePlusCallback(opaque, isConnect, id);
						}
					});
		}
	}
	private native static void connectToGooglePlusCallback(long opaque, boolean value, String id);
	
	private void disconnectToGooglePlus()
	{
		if (mGooglePlus != null)
		{
			mGooglePlus.disconnect();
		}
	}

	private boolean isConnectToGooglePlus()
	{
		boolean res = false;
		if (mGooglePlus != null)
		{
			res = mGooglePlus.isConnect();
		}
		return res;
	}	
	
	/**
	 * Without a module, failure is reported at once. The shared payload is JSON with the parsed
	 * "message" and the review URL as "link", or "" if building it fails.
	 */
	private void shareToGooglePlus(String data, final long opaque)
	{
		if(mGooglePlus == null) {
			shareToGooglePlusCallback(opaque, false);
			return;
		}
		
		
		String shareData;
		try {
			String message = Utils.parseInJava(data).get("message");
			String link = getResourceString(REVIEW_URL);
			
		    JSONObject resultJson = new JSONObject();
			resultJson.put("message", message);
			resultJson.put("link", link);
			shareData = resultJson.toString();
			
		} catch (JSONException e) {
			Utils.Log(TAG, "Faild parse json message");
			shareData = "";
		}
		mGooglePlus.share(opaque,
			shareData,
			new ISocialNetworkCallback() {
	
				@Override
				public void callback(HashMap<String, Object> args) {
					boolean isConnect = (Boolean) args.get("mIsConnect");
					long opaque = (Long) args.get("mOpaque");
					shareToGooglePlusCallback(opaque, isConnect);
				}
			});
	}
	private native static void shareToGooglePlusCallback(long opaque, boolean value);
	
    /**
     * Creates the Twitter module only when SUPPORT_TWITTER is set. Its three callbacks read "opaq"
     * and their result keys from the args, default to false, 0 or "" when a key or the whole map
     * is missing, and send the values to the native callbacks.
     */
    private void createTwitter()
    {
        Log("createTwitter");
        
        if(isTwitterSupport()) {
					    try
						{
							mTwitterImpl = (ISocialNetwork) Class.forName("com.dalbelio.twitter.TwitterImpl").newInstance();
							HashMap<String, Object> args = new HashMap<String, Object>();
							args.put("mActivity", mGameActivity);
							args.put(TWITTE_CONSUMER_KEY, getResourceString(TWITTE_CONSUMER_KEY));
							args.put(TWITTE_CONSUMER_SECRET, getResourceString(TWITTE_CONSUMER_SECRET));
							args.put(TWITTE_CONSUMER_OAUTH, getResourceString(TWITTE_CONSUMER_OAUTH));
							
							args.put("connectTwitterCallback", new ISocialNetworkCallback() {
								
								@Override
								public void callback(HashMap<String, Object> args) {
									Log("connectTwitterCallback");
									boolean isConnect = false;
									String id = "";
									long opaque = 0;
									if(args != null)
									{
										if(args.containsKey("isConnect"))
											isConnect = (Boolean) args.get("isConnect");
										else
											isConnect = false;
										
										if(args.containsKey("id"))
											id = (String) args.get("id");
										else
											id = "";
										
										if(args.containsKey("opaq"))
											opaque = (Long) args.get("opaq");
										else
											opaque = 0;
									}
									connectTwitterCallback(opaque, isConnect, id);
								}
							});

							args.put("shareTwitterCallback", new ISocialNetworkCallback() {
								
								@Override
								public void callback(HashMap<String, Object> args) {
									Log("shareTwitterSendCallback");
									boolean isSharing = false;
									long opaque = 0;
									if(args != null)
									{
										if(args.containsKey("isSharing"))
											isSharing = (Boolean) args.get("isSharing");
										else
											isSharing = false;
										
										if(args.containsKey("opaq"))
											opaque = (Long) args.get("opaq");
										else
											opaque = 0;
									}
									shareTwitterCallback(opaque, isSharing);
								}
							});

							args.put("checkLikeTwitterCallback", new ISocialNetworkCallback() {
								
								@Override
								public void callback(HashMap<String, Object> args) {
									Log("checkFollowTwitterSendCallback");
									boolean isFollow = false;
									long opaque = 0;
									String msg = "";
									if(args != null)
									{
										if(args.containsKey("isFollow"))
											isFollow = (Boolean) args.get("isFollow");
										else
											isFollow = false;
										
										if(args.containsKey("msg"))
											msg = (String) args.get("msg");
										else
											msg = "";
										
										
										if(args.containsKey("opaq"))
											opaque = (Long) args.get("opaq");
										else
											opaque = 0;
									}
									checkFollowTwitterCallback(opaque, isFollow, msg);
								}
							});
							
							mTwitterImpl.createImpl(args);
				}
				catch (Exception e)
				{
					mTwitterImpl = null;
				}
				Log("endCreateTwitter " + (mTwitterImpl != null));

        }
    }
	public boolean isTwitterSupport()
	{
		return Game.getGameResource().getBoolean( SUPPORT_TWITTER, false );
	}
	
	/**
	 * When the module is missing, this and the other Twitter request methods only log, so the
	 * native request gets no reply.
	 */
	public void connectTwitter(long opaque)
	{
		if (mTwitterImpl != null)
		{
			mTwitterImpl.connect(opaque, null);
		}
		else
		{
			Log("Twitter instance is null");
		}
	}
    private native static void connectTwitterCallback(long opaque, boolean value, String id);

	public void disconnectTwitter()
	{
		if (mTwitterImpl != null)
		{
			mTwitterImpl.disconnect();
		}
	}
	
	public boolean isConnectedTwitter()
	{
		return mTwitterImpl == null ? false : mTwitterImpl.isConnect();
	}
	
	public void shareTwitter(String msg, long opaque)
	{
		if (mTwitterImpl != null)
		{
			mTwitterImpl.share(opaque, msg, null);
		}
		else
		{
			Log("Twitter instance is null");
		}
	}
    private native static void shareTwitterCallback(long opaque, boolean value);

	public void connectAndShareTwitter(String msg, long opaque)
	{
		if (mTwitterImpl != null)
		{
			mTwitterImpl.connectAndShare(opaque, msg, null);
		}
		else
		{
			Log("Twitter instance is null");
		}
	}

	/**
	 * The follow check uses the module's checkLike, and the answer arrives through the
	 * checkLikeTwitterCallback registered in createTwitter.
	 */
	public void checkFollowTwitter(String msg,long opaque)
	{
		if (mTwitterImpl != null)
		{
			mTwitterImpl.checkLike(opaque, msg);
		}
		else
		{
			Log("Twitter instance is null");
		}
	}
    private native static void checkFollowTwitterCallback(long opaque, boolean value, String msg);
	
	/**
	 * Mirrors createTwitter for Facebook. The connect callback also sends the access token and
	 * mail, each defaulting to "".
	 */
	private void createFacebook()
    {
        Log("createFacebook");
        
        if(isFacebookSupport())
        {
            try
                {
                    mFacebookImpl = (ISocialNetwork) Class.forName("com.dalbelio.facebook.FacebookImpl").newInstance();
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("mActivity", mGameActivity);
                
                    args.put("connectFacebookCallback", new ISocialNetworkCallback() {
                            
                            @Override
                            public void callback(HashMap<String, Object> args) {
                                boolean isConnect = false;
                                String id = "";
                                String accessToken = "";
                                String mail = "";
                                long opaque = 0;
                                if(args != null)
                                    {
                                        if(args.containsKey("isConnect"))
                                            isConnect = (Boolean) args.get("isConnect");
                                        else
                                            isConnect = false;
                                        
                                        if(args.containsKey("id"))
                                            id = (String) args.get("id");
                                        else
                                            id = "";
                                    
                                        if(args.containsKey("accessToken"))
                                            accessToken = (String) args.get("accessToken");
                                        else
                                            accessToken = "";
                                    
                                        if(args.containsKey("mail"))
                                            mail = (String) args.get("mail");
                                        else
                                            mail = "";

                                        if(args.containsKey("opaq"))
                                            opaque = (Long)args.get("opaq");
                                        else
                                            opaque = 0;
                                    }
                                connectFacebookCallback(opaque, isConnect, id, accessToken,mail);
                                
                            }
                        });

                    args.put("checkLikeFacebookCallback", new ISocialNetworkCallback() {
                            
                            @Override
                            public void callback(HashMap<String, Object> args) {
                                long opaque = 0;
                                boolean isLike = false;
                                String msg = "";
                                if(args != null)
                                    {
                                        if(args.containsKey("isLike"))
                                            isLike = (Boolean) args.get("isLike");
                                        else
                                            isLike = false;
                                        
                                        if(args.containsKey("msg"))
                                            msg = (String) args.get("msg");
                                        else
                                            msg = "";
                                        
                                        if(args.containsKey("opaq"))
                                            opaque = (Long) args.get("opaq");
                                        else
                                            opaque = 0;
                                    }
                                checkLikeFacebookCallback(opaque, isLike, msg);
                            }
                        });
                
                    args.put("shareFacebookCallback", new ISocialNetworkCallback() {
                            
                            @Override
                            public void callback(HashMap<String, Object> args) {
                                long opaque = 0;
                                boolean isShare = false;
                                if(args != null)
                                    {
                                        if(args.containsKey("isShare"))
                                            isShare = (Boolean) args.get("isShare");
                                        else
                                            isShare = false;
                                        
                                        if(args.containsKey("opaq"))
                                            opaque = (Long) args.get("opaq");
                                        else
                                            opaque = 0;
                                    }
                            
                                shareFacebookCallback(opaque, isShare);
                            }
                        });
                    mFacebookImpl.createImpl(args);
                }
            catch (Exception e)
                {
                    mFacebookImpl = null;
                }
            Log("endCreateFacebook");
        }
    }

	public boolean isFacebookSupport()
    {
        return Game.getGameResource().getBoolean( SUPPORT_FACEBOOK, false );
    }
	
	/**
	 * Unlike the Twitter methods, a missing Facebook module gives an immediate failure callback,
	 * so the native request always gets an answer.
	 */
	public void connectFacebook(long opaque)
	{
		if (mFacebookImpl != null)
		{
			mFacebookImpl.connect(opaque, null);
		}
		else
		{
			 connectFacebookCallback(opaque, false, "","","");
		}
	}

	private native static void connectFacebookCallback(long opaque, boolean value, String id, String accessToken, String mail);
	
	public void disconnectFacebook()
	{
		if (mFacebookImpl != null)
		{
			mFacebookImpl.disconnect();
		}
		else
		{
			Log("Facebook impl is null");
		}
	}
	
	public boolean isConnectedFacebook()
	{
		return mFacebookImpl == null ? false : mFacebookImpl.isConnect();
	}
	
	public void shareFacebook(String msg, long opaque)
	{
		if (mFacebookImpl != null)
		{
			mFacebookImpl.share(opaque, msg, null);
		}
		else
		{
			shareFacebookCallback(opaque, false);
		}
	}

	private native static void shareFacebookCallback(long opaque, boolean value);

	public void connectAndShareFacebook(String msg, long opaque)
	{
		if (mFacebookImpl != null)
		{
			mFacebookImpl.connectAndShare(opaque, msg, null);
		}
		else 
		{			
			shareFacebookCallback(opaque, false);
		}
	}

	/**
	 * Always reports "not liked" without contacting the module. Both arguments are ignored apart
	 * from opaque.
	 */
	public void checkLikeFacebook(final String infoLink,final long opaque)
	{
		checkLikeFacebookCallback(opaque, false, "");
	}
    
	private native static void checkLikeFacebookCallback(long opaque, boolean value, String msg);
	
    /**
     * Only the RUNNING_LOW and RUNNING_CRITICAL levels set the flag. Other trim levels are
     * ignored.
     */
    public void onTrimMemory ( int level )
    {
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
		{
			synchronized (this)
			{
				mTrimMemory = true;	
			}
		}
    }	
    
    /// Available memory in megabytes, or 0 when the system reports low memory
    private long getAvailableMemory()
    {
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) mGameActivity.getSystemService(Context.ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	
    	// Bytes are turned into whole megabytes, so 734003200 bytes give 700. A low-memory state
    	// gives 0 however much is free.
    	return mi.lowMemory ? 0 : mi.availMem / 1048576L; 
    }
    
    /**
     * Returns true when flushing is enabled and either a trim was signalled since the last call or
     * free memory is below the need_available_ram value in megabytes. The trim flag is cleared
     * when read, so one signal forces one flush. A setting that is not a number throws
     * NumberFormatException. The argument is not used.
     */
    public boolean isFlushMemory( long usedMemory ) 
    {
    	boolean forceTrim = false;
		if(Game.getGameResource().getBoolean( SUPPORT_FLUSH ))
		{
			long needMemory = Long.parseLong(getResourceString(SIZE_AVAILABLE_RAM));

	    	synchronized (this)
	    	{
	    		if (mTrimMemory)
	    		{
	    			forceTrim = mTrimMemory;
	    			mTrimMemory = false;
	    		}
			}
			
			if (!forceTrim)
			{
		    	long availMemory = getAvailableMemory();
		    	
		    	if( ( availMemory <= 0 /* Critical memory level */ ) || ( availMemory < needMemory ) )
		    		forceTrim = true;
			}
		}
    	
    	return forceTrim;
    }

	public boolean supportsLocalNotifications() {
		return Game.getGameResource().getBoolean( SUPPORT_LOCAL_NOTIFICATION );
	}
	
	public String getAppName() {
		return getResourceString( APP_NAME );
	}
	
	/**
	 * The text is used for both text arguments. A missing app name gives an empty title.
	 */
	public void setupLocalNotification(String text, long secondsFromNow) {
		if (supportsLocalNotifications()) {
			String title = getAppName();

			if(!Utils.valid(title))
				title = "";
			AlarmManager.createAndScheduleAlarm(mGameActivity, title, text, text, secondsFromNow);
		}
	}

	/**
	 * Called on every resume, so all pending alarms and shown notifications are removed while the
	 * game is in the foreground.
	 */
	public void clearLocalNotifications() {
		AlarmManager.clearAllAlarms(mGameActivity);
		AlarmManager.clearAllNotifications(mGameActivity);
	}
	
	public boolean supportsRemoteNotifications() {
		
		return getResourceBoolean( SUPPORT_REMOTE_NOTIFICATION, false );
	}
	
	public void setRemoteNotifications( boolean on ) 
	{
	}
	
	public boolean getRemoteNotification(  ) {
            return true;
	}

	public void exitGame()
	{
		Log("-->>exit game!!!!!");
		mGameActivity.finish();
	}
	
	public boolean haveAd() {
		
		return Game.getGameResource().getBoolean( SUPPORT_ADS );
	}
	
	/**
	 * Builds the ads manager only once; later calls only log. Every network's IDs come from
	 * resources, and banner placeholders use the layout's view ID. A failure clears mAdManager, so
	 * a later call can try again.
	 */
	public void initAd(String param_name, String param_prior, long max_count){
		
		Log("initAd " + (mAdManager == null) + " " + param_prior  + " " + max_count ) ;
			
		if ( mAdManager == null )
    	{
	        String udid = getUDID();
	        
	        
	        Map<String, String> resources = new HashMap<String, String>();
	        
	        resources.put("p_interstitial_id", getResourceString( "p_interstitial_id" ));
	        resources.put("publisherId_survata", getResourceString( "publisherId_survata" ));
	        
	        resources.put("iron_app_key", getResourceString( "iron_app_key" ));
	        resources.put("iron_offerWallName", getResourceString( "iron_offerWallName" ));
	        resources.put("iron_interstitialName",  getResourceString( "iron_interstitialName" ));
	        resources.put("iron_rewarderName",  getResourceString( "iron_rewarderName" ));
	        resources.put("banner_place",  String.valueOf( R.id.placeholder_banner_ads ));
	        resources.put("appnext_placement_id",  getResourceString( "appnext_placement_id" ));
	        resources.put("admob_app_id",  getResourceString( "admob_app_id" ));
	        resources.put("admob_banner_id",  getResourceString( "admob_banner_id" ));
	        resources.put("admob_intesrtitial",  getResourceString( "admob_intesrtitial" ));
	        resources.put("admob_video",  getResourceString( "admob_video" ));
	        
	        resources.put("user_id", udid);
	       

	        resources.put("banner_place", String.valueOf( R.id.placeholder_banner_ads ));
	        resources.put("fyber_banner_ads", String.valueOf( R.id.placeholder_banner_ads ));
	        resources.put("fyber_app_id", getResourceString( "fyber_app_id" ));
	        resources.put("fyber_user_id", udid);
	        resources.put("fyber_security", getResourceString( "fyber_security" ));
	        
	        resources.put("flymob_id_i", getResourceString( "flymob_id_i" ));
	        resources.put("flymob_id_rw", getResourceString( "flymob_id_rw" ));
	        resources.put("peak_id", getResourceString( "peak_id" ));
	        resources.put("peak_ZoneId_RewardedVideo", getResourceString( "peak_ZoneId_RewardedVideo" ));
	        resources.put("peak_ZoneId_ImageInterstitial", getResourceString( "peak_ZoneId_ImageInterstitial" ));
	        resources.put("peak_ZoneId_Banner", getResourceString( "peak_ZoneId_Banner" ));
	        resources.put("peak_bannerPlaceholder", String.valueOf( R.id.placeholder_banner_ads ));
	        
	        resources.put("adgatemedia_userName", udid);
	        resources.put("adgatemedia_vcCode", getResourceString( "adgatemedia_vcCode" ));
	        
	        resources.put("offertoro_app_id", getResourceString( "offertoro_app_id" ));
			resources.put("offertoro_app_user_id", udid);
			resources.put("offertoro_secret_key", getResourceString( "offertoro_secret_key" ));
			resources.put("offertoro_pub_id", getResourceString( "offertoro_pub_id" ));
			
			resources.put("adtoapp_id", getResourceString( "adtoapp_id" ));
			resources.put("appodeal_id", getResourceString( "appodeal_id" ));
			
			resources.put("heyzap_bannerPlaceholder", String.valueOf( R.id.placeholder_banner_ads ));
			resources.put("heyzap_id", getResourceString( "heyzap_id" ));
			
			resources.put("nativex_app_id", getResourceString( "nativex_app_id" ));
			
			resources.put("supersonic_app_id", getResourceString( "supersonic_app_id" ));
			resources.put("supersonic_app_user_id", udid);
			
			resources.put("amazone_app_key", getResourceString( "amazone_app_key" ));
			resources.put("adMobUnit", getResourceString( "adMobUnit" ));
			
			resources.put("tapjoy_app_id", getResourceString( "tapjoy_app_id" ));
			resources.put("tapjoy_secret_key", getResourceString( "tapjoy_secret_key" ));
			
			resources.put("applifier_app_id", getResourceString( "applifier_app_id" ));
			
			resources.put("chartboost_app_id", getResourceString( "chartboost_app_id" ));
			resources.put("chartboost_sig", getResourceString( "chartboost_sig" ));
			
			resources.put("appsponsor_zonid_rewarder", getResourceString( "appsponsor_zonid_rewarder" ));
			resources.put("appsponsor_userid", getResourceString( "appsponsor_userid" ));
			
			resources.put("trialpay_vic", getResourceString( "trialpay_vic" ));
			resources.put("trialpay_touchpointName", getResourceString( "trialpay_touchpointName" ));
			
			resources.put("colony_appId", getResourceString( "colony_appId" ));
			resources.put("colony_zone1", getResourceString( "colony_zone1" ));
			resources.put("colony_zone2", getResourceString( "colony_zone2" ));
			
			resources.put("vungle_app_id", getResourceString( "vungle_app_id" ));
			
			resources.put("playhaven_token", getResourceString( "playhaven_token" ));
			resources.put("playhaven_secret", getResourceString( "playhaven_secret" ));
			
			resources.put("sponsorpay_appid", getResourceString( "sponsorpay_appid" ));
			resources.put("sponsorpay_token", getResourceString( "sponsorpay_token" ));
			
			resources.put("aarki_key", getResourceString( "aarki_key" ));
			resources.put("aarki_placementId", getResourceString( "aarki_placementId" ));
			
			resources.put("flurry_app_secret", getResourceString( "flurry_app_secret" ));
			resources.put("flurry_ad_space", getResourceString( "flurry_ad_space" ));
			resources.put("flurry_secret_key", getResourceString( "flurry_secret_key" ));
			resources.put("flurry_callback_url", getResourceString( "flurry_callback_url" ));

	        
	        // Callback IDs the ads manager uses: 1 bonus check, 2 music setting update, 3 ad
	        // finished, 4 music off.
	        Map<Integer, IAdsManagerCallback> callbacks = new HashMap<Integer, IAdsManagerCallback>();

	        final IAdsManagerCallback checkBonus = new IAdsManagerCallback(){
	        	@Override
	        	public void callback( String data ) {
		    		forceCheckBonusCallback( data );
		        }
	        };
	        callbacks.put( Integer.valueOf( 1 ), checkBonus );
	        

	        final IAdsManagerCallback updateMusic = new IAdsManagerCallback(){
	        	@Override
	        	public void callback( String data ) {
		    		updateMusicSettingCallback( );
		        }
	        };
	        callbacks.put( Integer.valueOf( 2 ), updateMusic );
	        

	        final IAdsManagerCallback endShowAd = new IAdsManagerCallback(){
	        	@Override
	        	public void callback( String data ) {
		    		endShowAdCallback( data );
		        }
	        };
	        callbacks.put( Integer.valueOf( 3 ), endShowAd );
	        

	        final IAdsManagerCallback turnMusicOff = new IAdsManagerCallback(){
	        	@Override
	        	public void callback( String data ) {
		    		turnMusicOffCallback( );
		        }
	        };
	        callbacks.put( Integer.valueOf( 4 ), turnMusicOff );
	        
	        try {
				mAdManager = (IAdsManager) Class.forName("com.dalbelio.ads.AdManager").newInstance();
		        if (getResourceBoolean(FAST_SPEED_AD))
				{
					// setParam must be declared on the loaded class itself, because
					// getDeclaredMethod does not search superclasses.
					Method method = mAdManager.getClass().getDeclaredMethod("setParam", boolean.class, long.class);
					method.invoke(mAdManager, false, 1L );
				}
				
		        mAdManager.init(mGameActivity, resources, callbacks);
		        // The long count is cast to int, so values above Integer.MAX_VALUE wrap.
		        mAdManager.initMediations(param_name, param_prior, (int)max_count);

			} catch (Exception e) {
				Utils.Log(TAG, "ads init err");
				mAdManager = null;
			}
			
		    Utils.Log(TAG, "endInitAd");
		}
	}
	
	public void showDebugAd()
    {
        Intent intent = new Intent(this, TestAdsActivity.class);
        mGameActivity.startActivity(intent);
    }
	
	/**
	 * The ad methods below return 0 or false, or do nothing, while no ads manager exists.
	 */
	public int getAdPoints(String ad)
	{
		return mAdManager != null ? mAdManager.getPoints(ad) : 0;
	}
	public void spendAdPoints(String ad)
	{
		if (mAdManager != null)
			mAdManager.spendPoints(ad);
	}
	
	public boolean hasOffer(String adId)
	{
		return mAdManager != null ? mAdManager.hasOffer(adId) : false;
	}
	
	public boolean hasInterstitial(String adId)
	{
		return mAdManager != null ? mAdManager.hasInterstitial(adId) : false;
	}
	
	public boolean hasVideo(String adId)
	{
		return mAdManager != null ? mAdManager.hasVideo(adId) : false;
	}
	
	public boolean hasLoadedBanner(String adId)
	{
		return mAdManager != null ? mAdManager.hasBanner(adId) : false;
	}
	
	public void showOffer(String ad)
	{
		if(mAdManager != null)
			mAdManager.showOffer(ad);
	}

	public void showInterstitial(String ad)
	{
		if(mAdManager != null)
			mAdManager.showInterstitial(ad);
	}

	public void showVideo(String ad, String bonusId)
	{
		if(mAdManager != null)
			mAdManager.showVideo(ad, bonusId);
	}

	public void setVisibleBanner(String ad, boolean visible)
	{
		if(mAdManager != null)
			mAdManager.showBanner(ad, visible);
	}
	
	/* Variable for tablets */
	private boolean mIsTablet = false;
	/**
	 * Computed once in the constructor, so it does not follow later changes in configuration.
	 */
	public boolean isTablet()
	{
		return mIsTablet;
	}
	
	private void convertOldSaveDD()
	{
		if( getResourceString( SHORT_GAME_ID ).equals( "dd" ) )
		{
			Utils.ConvertOldSaveDD( mGameActivity );
		}
	}

	private final String TERMS_BUTTON 			= "termsButton";
	private final String EULA_BUTTON 			= "eulaButton";
	private final String PRIVACY_POLICY_BUTTON  = "privacyPolicyButton";
		
	private final String TermsSdkClass = "com.termshelper.TermsSDKHelper";
	private final String DigitalStarClass = "com.digitalHelper.DigitalStarHelper";
	
	/**
	 * Returns "" when networking is disabled by HAS_DISABLE_NET or when the request throws.
	 */
	public String httpSubmitRequest(String mes)
	{
		String ret = "";
		if(!getResourceBoolean(HAS_DISABLE_NET, false))
		{
			try
			{
				ret = Utils.httpSubmitRequest(mes);
			}
			catch(Exception e){}
		}
		return ret;
	}
	
	/* Callback for google licensing */
	private native static void checkLicensingCallback(boolean valid);
	
	/* Licensing modules */
	
	void checkLicensing() 
	{
		// If the licensing class can't be loaded or the check throws, the license is reported
		// valid.
		try
		{
			Log("Start checkLicensing()");
			ILicensing t_licensing = (ILicensing) Class.forName( "com.dalbelio.licensing.Licensing" ).newInstance();
			t_licensing.setCallback( new ILicensingCallback()
			{
				@Override
				public void callback( boolean success )
				{
					GameService.checkLicensingCallback( success );
				}
			});
			Log("licensing is NOT null");
			
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put(PUBLIC_KEY, getResourceString(PLAYSTORE_PUBLIC_KEY));
			t_licensing.checkLicense( mGameActivity, args  );
			Log("Start checkLicensing()");
		}
		catch( Exception e )
		{
			Log("checkLicensing Exception");
			// Permission allowed
			checkLicensingCallback( true );
		}
	}
	
	/* ******** */
	
	public void rateGame()
	{
		// Tries the store-specific link, then the full market link. The second may resolve to the
		// same store link.
		String url = getUniverseStoreLink();
		if( !openLink( url ) )
		{
		    url = getFullMarketLink();
			openLink(url);
		}
	}
	
	/**
	 * Returns true only when an activity was started. A URL containing "nook_ean=" opens the nook
	 * store instead, with the marker removed, so "nook_ean=12345" opens EAN "12345". Only
	 * ActivityNotFoundException is caught.
	 */
	public boolean openLink( String url )
	{
		boolean ok = false;
		
		if( !url.isEmpty() )
		{
		    if(url.toLowerCase().contains("nook_ean="))
			{
		    	ok = nookStore(url.toLowerCase().replace("nook_ean=",""));
			}
		    else
		    {
		    	try
		    	{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					mGameActivity.startActivity(intent);
					ok = true;
		    	}
		    	catch (ActivityNotFoundException e) {}
		    }
		}
		
		return ok;
	}
	
	/**
	 * Only the stored value is lower-cased, so compareStr must already be lower case; "Google" in
	 * resources matches "google". Missing keys and exceptions give false.
	 */
	public static boolean compareResourceString(String nameStr, String compareStr)
	{
		boolean result = false;
		try
		{
			String tmp = Game.getGameResource().getString(nameStr, null);
			if( tmp == null )
			{
				result = false;
			}
			else if( tmp.toLowerCase().compareTo( compareStr ) == 0 )
			{
				result = true;
			}	
		}
		catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Sends every pointer's position for the action and then one more event with ID -1 at the
	 * first pointer's position. Every event, including unhandled actions, is reported as consumed.
	 */
	public boolean onTouch( MotionEvent event )
	{
		
		int actionMask = event.getActionMasked();
		int pointerCnt = event.getPointerCount();
		switch (actionMask)
		{
			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				for (int i = 0; i < pointerCnt; ++i)
				{
					OFAndroidApp.touchDown_onCommonThread( event.getPointerId (i ), event.getX( i ) , event.getY ( i ) );
				}
				OFAndroidApp.touchDown_onCommonThread(-1, event.getX( 0 ) , event.getY ( 0 ));
				break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
				for (int i = 0; i < pointerCnt; ++i)
				{
					OFAndroidApp.touchUp_onCommonThread( event.getPointerId ( i ), event.getX( i ) , event.getY ( i ) );
				}
				OFAndroidApp.touchUp_onCommonThread(-1, event.getX( 0 ) , event.getY ( 0 ));
				break;
				
		case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pointerCnt; ++i)
				{
					OFAndroidApp.touchMoved_onCommonThread( event.getPointerId ( i ), event.getX( i ) , event.getY ( i ) );
				}
				OFAndroidApp.touchMoved_onCommonThread(-1, event.getX( 0 ) , event.getY ( 0 ));
				break;
		}
		return true;
	}
	
	public boolean hasExternalExitDialog()
	{
		return mInternalInAppSystem != null ? mInternalInAppSystem.hasExternalExitDialog() : false;
	}
	
	/**
	 * The module's exit dialog gets exitGame as its confirm action, so confirming closes the
	 * activity.
	 */
	public void showExternalExitDialog()
	{
		if (mInternalInAppSystem != null)
		{
			mInternalInAppSystem.showExternalExitDialog(new Runnable() {
				
				@Override
				public void run() {
					exitGame();
				}
			}, null);
		}
	}
	
	private IInApp mInternalInAppSystem;
	/**
	 * The singleton returned by getInstance, set in the constructor.
	 */
	private static GameService mGameService = null;
	/**
	 * Static and replaced by each constructor call. When it is null or not supported, listDir and
	 * loadResource skip the downloaded resources.
	 */
	private static IDownloaderResources mExtendedResources = null;
	/**
	 * Both are set on the first pathToAssets call and then reused for the life of the process.
	 */
	public static String folderNameToAssets = null;
	public static boolean DebugAssets = false;
	
	private static final String TAG = "GameService";
	private static final void Log(String mes) {
		Utils.Log(TAG, mes);
	}


	JSONObject correctedInApps;
	/**
	 * Loads the asset correctedInApps.json.amr as a JSON object that maps original in-app IDs to
	 * corrected ones. A missing or unparsable file leaves no table, and IDs then pass through
	 * unchanged.
	 */
	public void initCorrectedInApps(Context context) {
		InputStream inputStream = null;
		
		try {
			inputStream = context.getResources().getAssets().open("correctedInApps.json.amr");
		} catch (IOException e) {}
		
		if (inputStream != null) {
			try 
			{
				byte[] data;
				data = new byte[inputStream.available()];				
				inputStream.read(data);
				inputStream.close();
				correctedInApps = new JSONObject(new String(data));
			} 
			catch (Exception e) {
				correctedInApps = null;
			}
		}
	}
	
	/**
	 * Maps an original ID to its corrected one, or returns the input when it has no entry. For a
	 * table {"a.b":"a.c"}, "a.b" gives "a.c".
	 */
	public String getFullCorrectedInAppId(String fullOriginalInAppId) {
	    String ret = fullOriginalInAppId;
	    if (correctedInApps != null) {
	        ret = correctedInApps.optString(fullOriginalInAppId, fullOriginalInAppId);
	    }
	    return ret;
	}
	
	/**
	 * Reverse lookup by linear search. The first key whose value equals the argument is returned,
	 * or the argument itself if none matches.
	 */
	public String getFullOriginalInAppId(String fullCorrectedInAppId) {
	    if (correctedInApps != null) {
		@SuppressWarnings("unchecked")
		Iterator<String> iter = correctedInApps.keys();
		while (iter.hasNext()) {
		    String key = iter.next();
		    try {
				String value = (String) correctedInApps.get(key);
				if (value.compareTo(fullCorrectedInAppId) == 0) {
		    		return key;
		    	}
		    } 
		    catch (JSONException e) {}
		}
	    }
	    
	    return fullCorrectedInAppId;
	}
	
	public native static void forceCheckBonusCallback( String ad );
	public static synchronized native void videoPlaybackClosedCallback();
	public static synchronized native void videoPlaybackEndedCallback();
	public static synchronized native void videoPlaybackStartedCallback();
	public native static void updateMusicSettingCallback();
	public native static void endShowAdCallback(String data);
	public native static void turnMusicOffCallback();
	
	private static native void lootsieUpdatePoint(int points);
	private static native void lootsieConnect(boolean enabled);
	private static native void lootsieShowLayout();
	public native static void setTag(String data);
	public native static void removeTag(String data);
	public native static void eventSendToCpp(String trigger, String parameters);
	public native static void eventAttachListener(String trigger);
	public native static void eventDetachListener(String trigger);
	
	/**
	 * Called from native code. The event goes to the Java listeners, with this instance as the
	 * proxy for any events they send back.
	 */
	public void eventFromCpp(String eventName, String parameters)
	{
		CppEventManager.processEvent(eventName, parameters, this);
	}
        
	@Override
	public void attachListener(String name) {
		GameService.eventAttachListener(name);
	}

	@Override
	public void detachListener(String name) {
		GameService.eventDetachListener(name);
	}

	/**
	 * Event data must be a String; null is sent as "".
	 */
	@Override
	public void proxyEvent(String name, Object data) {
		String parameters = (String) data;
		if(parameters == null)
			parameters = "";
		GameService.eventSendToCpp(name, parameters);
		
	}
	
	/**
	 * Registers the terms listeners only when the terms class is present. The same listener object
	 * handles all three button events, which map to window IDs 1, 2 and 3. The DigitalStar helper
	 * is built once through its Activity constructor and kept across resumes.
	 */
	public void attachEvents()
	{
		try
		{
			Class<?> clazz = Class.forName(TermsSdkClass);
			if(clazz != null)
			{
				ICppEventListener listener = new ICppEventListener() {
					
					@Override
					public void processEvent(String eventName, Object attr) {
						if (eventName.compareTo(TERMS_BUTTON) == 0)
	        			{
	        				showTermsInfo(1);
	        			}
	        			else if (eventName.compareTo(EULA_BUTTON) == 0)
	        			{
	        				showTermsInfo(2);
	        			}
	        			else if (eventName.compareTo(PRIVACY_POLICY_BUTTON) == 0)
	        			{
	        				showTermsInfo(3);
	        			}
					}
				};
				CppEventManager.attachListener(TERMS_BUTTON, listener);
    			CppEventManager.attachListener(EULA_BUTTON, listener);
    			CppEventManager.attachListener(PRIVACY_POLICY_BUTTON, listener);
			}
			
		}
		catch(Exception e) {}
		
		if( digitalStarImpl == null )
        {
            try
            {
                Class<?> clazz = Class.forName(DigitalStarClass);
                Constructor<?> constructor = clazz.getConstructor(Activity.class);
                digitalStarImpl = (IExtendLibs) constructor.newInstance(mGameActivity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }			
	}
	
	/**
	 * Looks up the static-style ShowWindow(Activity, int) method reflectively. Any failure, such
	 * as a missing class, is ignored.
	 */
	public void showTermsInfo(int id)
	{
		try
		{
			Class<?> clazz = Class.forName(TermsSdkClass);
			Method ShowWindow = clazz.getMethod("ShowWindow", Activity.class, int.class);
			if(ShowWindow != null)
				ShowWindow.invoke(this, mGameActivity, id);
		}
		catch(Exception e){}
	}
	
	/**
	 * Static so it can run from the Application before any activity exists. Any failure is only
	 * logged.
	 */
	public static void InitAppInit(Application application)
	{
		try
		{
			IAppInitFactory factory = (IAppInitFactory) Class.forName("com.dalbelio.appinitimpl.AppInitFactory").newInstance(); 
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("app", application);
			IAppInit appInit = factory.createImpl(args);
			if(appInit != null)
			{
				appInit.onAppCreate();
			}
		}
		catch (Exception e)
		{
			Utils.Log( TAG, "Error: Create internal application initialization system");
		}
	}
}
