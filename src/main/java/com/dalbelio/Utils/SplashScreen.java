/*
 * Builds full-screen splash layouts, one per game code, from image paths listed in a JSON asset,
 * and lets callers show, hide and drive the progress of one of them. The constructor first turns
 * the JSON into game code → (parameter → asset path) maps with ParseSplashImg. CreateSplash then
 * builds a white FrameLayout per game holding images and a ClippingImageView load bar. Each layout
 * is added to the root hidden. The typeSplash key picks which group splashShow, splashHide,
 * setProgress and splashIsShowing act on, and those methods synchronize on the instance.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen {
	private static final String TAG = "SplashScreen";
	
	private static final String SPLASH_FILE_NAME = "splash.json";
	private static final String SPLASH_FILE_NAME_AMR = SPLASH_FILE_NAME+".amr";
	private static final String BACKGROUND = "bkg_splash";
	private static final String PLANET = "logo_planet";
	private static final String LOGO = "jb_logo";
	private static final String TEXT = "text";
	private static final String SPLASH_START = "start";
	private static final String LOAD_BAR   = "load_bar";
	private static final String LOAD_DEVIDER   = "load_devider";
	/**
	 * ParseSplashImg asks for every one of these keys, and a key absent from a game's JSON object
	 * drops that whole game, even though a key whose array resolves no file is allowed.
	 */
	private static final String [] LIST_PARAMS = {BACKGROUND, PLANET, LOGO, TEXT, LOAD_BAR, LOAD_DEVIDER};
	
	private static final String DGX = "DGX";
	private static final String DGR = "DGR";
	private static final String DGM = "DGM";
	private static final String DG  = "DG";
	private static final String DC  = "DC";
	private static final String DK  = "DK";
	private static final String DKM = "DKM";
	private static final String DOT = "DOT";
	private static final String DD  = "DD";
	private static final String DT  = "DT";
	private static final String DM  = "DM";
	private static final String DF  = "DF";

	/**
	 * Only these top-level JSON keys are read, and setTypeSplash accepts only these strings.
	 */
	private static final String [] LIST_GAMES = {DGX,DGR,DGM,DG,DC,DK,DKM,DOT,DD,DT,DM,DF};
	private static void Log(String msg){Log.e(TAG,msg);}
	
	 /**
	  * Pairs a built layout with its load bar so progress and animation calls reach the bar
	  * without searching the layout's children.
	  */
	 private static class GroupSplash{
		public GroupSplash(ViewGroup _splash, ClippingImageView _loadBar) {
	     super();
	     splash = _splash;
	     loadBar = _loadBar;
		 }
		public ClippingImageView loadBar = null;
		public ViewGroup splash = null;
	} 
	 
	private HashMap<String, GroupSplash> splashScreen = null;
	/**
	 * splashShow and splashHide check and flip this flag, so a repeated show or hide does nothing.
	 */
	private Boolean visibleSplashScreen = false;
	private HashMap<String, HashMap<String, String>> mapSplashImg; 
	
	private String typeSplash;
	/**
	 * Each _ratio entry's String is a path prefix, and ParseSplashImg tries the prefixes in list
	 * order; _typeSplash is the game code to show first.
	 */
	public SplashScreen(Context  _context, ViewGroup _root, Utils.ScreenInfo _screenInfo, ArrayList<Pair<Float, String>> _ratio, String _typeSplash){
		mapSplashImg = ParseSplashImg(_context,  _ratio);
		if(mapSplashImg == null)
			new Exception("Splash screen not parsed");
		// getImage may fall back to native decoding, so native init and teardown bracket only the
		// building step.
		UniversalImage.Init();
		splashScreen = CreateSplash(_context, _screenInfo,  _ratio, mapSplashImg);
		UniversalImage.Destroy();
		if(splashScreen == null)
			new Exception("Splash screen not created");
		if(mapSplashImg != null)
			mapSplashImg.clear();
		mapSplashImg = null;
        if(splashScreen != null){	
    		boolean defSplashType = false;
    		for (Map.Entry<String, GroupSplash> element : splashScreen.entrySet()) 
    		{
    			GroupSplash group = element.getValue();
    			ViewGroup splash = group.splash;
    			// After the loop typeSplash holds the last key in HashMap iteration order, and it
    			// stays that way unless _typeSplash named a built splash.
    			typeSplash = element.getKey();
    			if(defSplashType == false && _typeSplash.compareTo(typeSplash) == 0)
    				defSplashType = true;
    			int count = _root.getChildCount();
    			// Inserts before the root's last child, or at 0 when the root is empty, so that
    			// last child stays drawn above the splash; with 3 children the splash goes to
    			// index 2.
    			_root.addView(splash, (count == 0) ? 0 : count-1);
    			visibleSplashScreen = false;
    			splash.setVisibility(View.GONE);
    		}
    		if(defSplashType)
    			typeSplash = new String(_typeSplash);
    	}
    }

	/**
	 * Returns null when the .amr asset cannot be opened, cannot be read as JSON, or when no game
	 * resolved any image.
	 */
	private static HashMap<String, HashMap<String, String>> ParseSplashImg(Context  _context, ArrayList<Pair<Float, String>> _ratio){
		HashMap<String, HashMap<String, String>> retSplashMap = null;
		// for check exist splash
		try {
	    	_context.getResources().getAssets().open(SPLASH_FILE_NAME).close();
	    }catch (IOException e){}
		InputStream inputStream = null;
		try {
			inputStream = _context.getResources().getAssets().open(SPLASH_FILE_NAME_AMR);
	    }catch (IOException e){}
		
		if(inputStream == null)
		{
			Log(SPLASH_FILE_NAME+" not found");
		}else
		{
			JSONObject splashMap;
			try {
				// The buffer is sized from available() and filled by a single read, and the bytes
				// are decoded with the platform default charset.
				int size = inputStream.available();
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				inputStream.close();
				String text = new String(buffer);
				splashMap = new JSONObject(text);
			} catch (Exception e) {
				return retSplashMap;
			}
			// Games missing from the JSON are skipped without affecting the others.
			for(String item : LIST_GAMES){
				JSONObject splash;
				try {
					splash = splashMap.getJSONObject(item) ;
				} catch (JSONException e1) {
					continue;	//splash_screen for game not found this id
				}
				HashMap<String, String>  retOneGame=null;
				for(String param : LIST_PARAMS){
					try{
						JSONArray array = splash.getJSONArray(param);
						String retNameFile = null;
						// Candidate names are tried in array order, and each one under every ratio
						// prefix in _ratio order; the first asset that opens wins. For
						// ["a.png","b.png"] with prefixes "hd/","sd/", the checks go hd/a.png,
						// sd/a.png, hd/b.png, sd/b.png.
						for(int i = 0; i < array.length(); ++i){
							String testNameFile = array.optString(i,"");
							if(testNameFile.isEmpty() == false){
								for(Pair<Float, String> cur_ratio : _ratio){
									InputStream is = null;
									try {
										is = _context.getResources().getAssets().open(cur_ratio.second + testNameFile, AssetManager.ACCESS_UNKNOWN);
									}catch (IOException e){}
									if(is != null)
									{
										try {
											is.close();
										}catch (IOException e){
											// An asset that opens but fails to close is treated as
											// absent, and the next prefix is tried.
											continue;
										}
										retNameFile = cur_ratio.second + testNameFile;
										break;
									}
								}
							}
							if(retNameFile != null)
								break;
						}
						// A parameter whose array resolves no file is simply left out of the
						// game's map.
						if(retNameFile != null){
							if(retOneGame == null)
								retOneGame = new HashMap<String, String>();
							retOneGame.put(param, retNameFile);
						}
					}catch (JSONException e1) {
						// a missing parameter drops the whole game
						retOneGame = null;
						break;
					} 
				}
				// A game is kept only if at least one parameter resolved a file.
				if(retOneGame != null){
					if(retSplashMap == null)
						retSplashMap = new HashMap<String, HashMap<String, String>>();
					retSplashMap.put(item, retOneGame);
				}
			}
		}
		return retSplashMap;
	}
	/**
	 * Children are added in the order background, planet, logo, load bar, text, so later ones draw
	 * on top. Returns null when there is nothing to build.
	 */
	private static HashMap<String, GroupSplash> CreateSplash(Context  _context, Utils.ScreenInfo _screenInfo, ArrayList<Pair<Float, String>> _ratio,HashMap<String, HashMap<String, String>> _mapSplashImg){
		HashMap<String, GroupSplash> splashScreens = null;
		if(_mapSplashImg != null && _mapSplashImg.isEmpty() == false){		
			AssetManager manager = _context.getResources().getAssets();
			splashScreens = new HashMap<String, GroupSplash>();
			for(Map.Entry<String, HashMap<String, String>> item:_mapSplashImg.entrySet())
			{
				HashMap<String, String> splashImg = item.getValue();
				FrameLayout splashScreen   = new FrameLayout(_context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				splashScreen.setLayoutParams(params);
				splashScreen.setBackgroundColor(Color.WHITE);

				// The background is scaled to cover the whole screen and centered, so any overflow
				// is cropped evenly.
				if(splashImg.containsKey(BACKGROUND)){ 
					ImageView imageView = createImageView( _context,  manager,  _screenInfo,  splashImg.get(BACKGROUND),
		                    0,  0,  0.0f,  0.0f,  StateScale.SCALE_MAX, Gravity.CENTER);
					splashScreen.addView(imageView);
				}
				// The planet is 80% of screen width in landscape and 130% in portrait, keeping its
				// aspect ratio, and centered.
				if(splashImg.containsKey(PLANET)){ 
					ImageView imageView = createImageView( _context,  manager,  _screenInfo,  splashImg.get(PLANET),
		                    0,  0,  0.8f,  1.3f,  StateScale.SENSOR, Gravity.CENTER);
					splashScreen.addView(imageView);
				}
				if(splashImg.containsKey(LOGO)){
					// The logo is 20% of screen width in landscape and 40% in portrait, with
					// 20-pixel left and top margins.
					ImageView imageView =createImageView( _context,  manager,  _screenInfo,  splashImg.get(LOGO),
		                    20,  20,  0.2f,  0.4f,  StateScale.SENSOR, -1);
					splashScreen.addView(imageView);
				}
				ClippingImageView loadBar = null;
				int margin_top_loaderBar = 0;
				float img_height = -1.0f;
				float img_width = -1.0f;
				try {
					// If LOAD_DEVIDER was not resolved, get returns null and isEmpty throws; the
					// catch then leaves loadBar null, and the game is rejected below.
					if(! splashImg.get(LOAD_DEVIDER).isEmpty()){
						Bitmap bmp = UniversalImage.getImage(_context, manager, splashImg.get(LOAD_BAR));
						loadBar = new ClippingImageView(_context);
						loadBar.setImage(bmp, UniversalImage.getImage(_context, manager, splashImg.get(LOAD_DEVIDER)));
						loadBar.changeStateProgress(ClippingImageView.ProgressState.INFINITY);
						img_height = bmp.getHeight();
						img_width = bmp.getWidth();
						// The bar keeps the bitmap's aspect ratio at 70% of screen width, with its
						// bottom edge at 99% of screen height. On a 1000×1600 screen with a 200×20
						// bitmap it becomes 700×70 with a top margin of 1584−70 = 1514.
						float scale =  img_height/img_width;
						img_width = _screenInfo.mScreenWidth * 0.7f;
						img_height = img_width * scale;
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)img_width, (int)img_height, Gravity.CENTER_HORIZONTAL);
						margin_top_loaderBar = (int)(_screenInfo.mScreenHeight * 0.99f - img_height);
						params1.setMargins(0,  margin_top_loaderBar,  0,  0);
						loadBar.setLayoutParams(params1);
						splashScreen.addView(loadBar);
						splashScreen.setClipChildren(false);
					}
				} catch (Exception e) {}
				
				// The text's top margin is half a bar-height above the bar's top, and it always
				// uses the landscape factor of 26% of screen width.
				if(splashImg.containsKey(TEXT)){ 
					ImageView imageView = createImageView( _context,  manager,  _screenInfo,  splashImg.get(TEXT),
		                    0, (int)(margin_top_loaderBar-0.5f*img_height),  0.26f,  0.4f,    StateScale.ONLY_LANDSCAPE, Gravity.CENTER_HORIZONTAL);
					splashScreen.addView(imageView);
				}
				
				int count_child = splashScreen.getChildCount();
				// A game is kept only with a load bar plus at least one other view; otherwise its
				// children are removed and it is left out of the result.
				if(count_child < 2 || loadBar==null){
					splashScreen.removeAllViews();
					Log("From game "+item.getKey()+" splash not supposted");
				}else {
					Log("From game "+item.getKey()+" splash created("+count_child+")");
					splashScreens.put(item.getKey(), new GroupSplash(splashScreen, loadBar));	
				}
			}			
		}
		return splashScreens;
	}

	/**
	 * SCALE_MAX covers the screen, ONLY_LANDSCAPE always uses the landscape factor, and SENSOR
	 * picks the factor from ScreenInfo.mLandscape.
	 */
	private enum StateScale{
		SCALE_MAX, ONLY_LANDSCAPE, SENSOR
	}
    /**
     * Sizes the bitmap according to _stateScale, sets it as the background drawable and places it
     * by gravity plus top-left margins. With SCALE_MAX on a 1080×1920 screen, a 1000×1000 image
     * gets scale max(1.08, 1.92) = 1.92 and ends up 1920×1920.
     */
    private static ImageView createImageView(Context  _context, AssetManager _manager, Utils.ScreenInfo _screenInfo, String pathToFile, int _x,  int _y, float _scaleLandscape, float _scalePortrait, StateScale _stateScale, int _gravity){
   	 Bitmap bmp = UniversalImage.getImage(_context, _manager, pathToFile);
   	 float img_width = bmp.getWidth();
   	 float img_height = bmp.getHeight();
   	 // This is width/height, used to derive height from the chosen width; SCALE_MAX overwrites it
   	 // with the cover factor.
   	 float scale =  img_width/img_height;
   	 if(_stateScale == StateScale.SCALE_MAX){
   		 scale = Math.max(_screenInfo.mScreenWidth / img_width, _screenInfo.mScreenHeight / img_height);
		 img_width *= scale;
		 img_height *= scale;	 
   	 }else if((_screenInfo.mLandscape == true) || (_stateScale == StateScale.ONLY_LANDSCAPE)){
		 img_width = _screenInfo.mScreenWidth * _scaleLandscape;
		 img_height = img_width / scale;
   	 }else{
   		 img_width = _screenInfo.mScreenWidth * _scalePortrait;
		 img_height = img_width / scale;
   	 }
   	 FrameLayout.LayoutParams   params = new FrameLayout.LayoutParams((int)img_width, (int)img_height, _gravity);
   	 params.setMargins(_x,_y,0,0);
   	 ImageView imageView = new ImageView(_context);
   	 imageView.setBackgroundDrawable(new BitmapDrawable(_context.getResources(), bmp));
   	 imageView.setLayoutParams(params);
   	 return imageView;
    }

	public boolean splashIsSupport() 	{
		// True whenever CreateSplash returned a map.
		return (splashScreen != null);
	}
    public void setProgress(float percent, String status){
        synchronized(this){
        	if(splashScreen != null){
            	GroupSplash group = splashScreen.get(typeSplash);
            	ClippingImageView loadBar = group.loadBar;
                // The first progress update moves the bar out of INFINITY into CONTROLL mode, so
                // later splashShow calls no longer restart the infinite animation.
                if(ClippingImageView.ProgressState.INFINITY == loadBar.getStateProgress()){
                	loadBar.changeStateProgress(ClippingImageView.ProgressState.CONTROLL);
                }

   				loadBar.setPercent(percent, status);
        	}
        }
    }
	/**
	 * Returns the visibility flag after the call, and starts the infinite animation only while no
	 * progress has been set.
	 */
	public boolean splashShow(){
        synchronized(this){
	        if(visibleSplashScreen == false && splashScreen != null){
	        	GroupSplash group = splashScreen.get(typeSplash);
	        	final ViewGroup viewGroup = group.splash;
	        	if(viewGroup != null){
	        		int count_views =  viewGroup.getChildCount();
	        		if(count_views == 0){	        			
	        		}
	        		viewGroup.setVisibility(ViewGroup.VISIBLE);
	        	}
	        	if(group.loadBar != null)
	        		if(ClippingImageView.ProgressState.INFINITY == group.loadBar.getStateProgress())
	        			group.loadBar.playInfinity();
	        	visibleSplashScreen = true;
	        }
			return visibleSplashScreen;
        }
	}
	public boolean splashHide(){
        synchronized(this){
	        if(visibleSplashScreen == true && splashScreen != null){
	        	GroupSplash group = splashScreen.get(typeSplash);
	        	final ViewGroup viewGroup = group.splash;
	        	if(viewGroup != null){
	        		int count_views =  viewGroup.getChildCount();
	        		if(count_views == 0){
	        		}
	        		viewGroup.setVisibility(ViewGroup.GONE);
	        	}
	        	if(group.loadBar != null)
	        		group.loadBar.stop();
	        	visibleSplashScreen = false;
	        }
			return visibleSplashScreen;
        }
	}
	public boolean splashIsShowing(){
        synchronized(this){
        	boolean ret = false;
	        if(splashScreen != null){
	        	GroupSplash group = splashScreen.get(typeSplash);
	        	final ViewGroup viewGroup = group.splash;
	        	// Reads the layout's real visibility instead of the visibleSplashScreen flag.
	        	ret = (viewGroup.getVisibility() == ViewGroup.VISIBLE) ? true : false;
	        }
			return ret;
        }
	}
    /**
     * The type must equal a LIST_GAMES entry exactly and have a splash built; any other type leaves
     * the current type unchanged and returns false.
     */
    boolean setTypeSplash(String type){
    	boolean ret  = false;
    	
    	String tmpCurrType = null;
    	// The match runs outside the lock; type must be non-null because compareTo is called on
    	// it.
    	for(String item : LIST_GAMES)
			if(item.compareTo(type) == 0){
				tmpCurrType = item;
				break;
			}
        synchronized(this){
        	if(splashScreen == null){
    			Log(" splash screen is empty");
    			tmpCurrType = null;
            }else if(splashScreen.containsKey(tmpCurrType) == false || splashScreen.get(tmpCurrType) == null){
            	Log("Not Found splash "+tmpCurrType);
            	tmpCurrType = null;
            }
        }

        // Setting the current type again returns false. When the splash is visible, it is hidden
        // and shown again so the new layout replaces the old one on screen.
        if(tmpCurrType != null && tmpCurrType.compareTo(typeSplash) != 0){
            boolean tmpVisible = visibleSplashScreen;
            if(tmpVisible) splashHide();
            typeSplash = tmpCurrType;
        	if(tmpVisible) splashShow();
        	ret = true;
        }
		return ret;
    }
	public String getTypeSplash(){
		return typeSplash;
	}
	
    /**
     * Releases every bar and detaches and empties every layout. Any exception is printed and
     * swallowed, and typeSplash ends as the last key iterated.
     */
    public void destroy(){
    	try
    	{
	    	if(splashScreen != null){
	    		for (Map.Entry<String, GroupSplash> element : splashScreen.entrySet()) {
	    			GroupSplash group = element.getValue();
	    			ViewGroup splash = group.splash;
	    			ClippingImageView loadBar = group.loadBar;
	    			typeSplash = element.getKey();
		        	if(loadBar!=null){
		        		loadBar.Destroy();
		        	}
		        	if(splash != null){
		        		ViewManager root = ((ViewManager)splash.getParent());
		        		if(root != null) root.removeView(splash);
		        		splash.removeAllViews();
		        		splash.destroyDrawingCache();
		        	}
		    	}
	    		
			}
    	}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
