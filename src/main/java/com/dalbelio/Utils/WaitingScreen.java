/*
 * Builds a translucent full-screen overlay holding a clock face, two animated arrows over it and
 * an animated sandglass, adds it hidden to a given root view, and lets callers show or hide it.
 * The constructor builds the panel once with createWaiting, which picks the plain or pixel set of
 * drawables and animations from a game setting and lays the images out by screen size. showWaiting
 * routes to the synchronized waitingShow and waitingHide, which touch the view only when the
 * visiblewaitingPanel flag changes, while blockWaiting can force the panel hidden and keep it that
 * way. destroy detaches and drops the panel.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbelio.doodleeverything.Game;

public class WaitingScreen
{
	private static final String TAG = "WaitingScreen";
	private static final void Log(String s) { Log.e(	TAG, s ); }		

	private static final String BACK_COLOR_WAITING_SCREEN			= "#77221133";		

	private static final String NAME_DRAWABLE_SAND_SIMPLE_CLOCK		= "sandglass";
	private static final String NAME_DRAWABLE_ROUND_SIMPLE_CLOCK	= "round_the_clock";
	private static final String NAME_DRAWABLE_SMALL_ARROW_SIMPLE	= "small_arrow";
	private static final String NAME_DRAWABLE_BIG_ARROW_SIMPLE		= "big_arrow";

	private static final String NAME_DRAWABLE_SAND_EXTERNAL_CLOCK		= "sandglass_pixel";
	private static final String NAME_DRAWABLE_ROUND_EXTERNAL_CLOCK		= "round_the_clock_pixel";
	private static final String NAME_DRAWABLE_SMALL_ARROW_EXTERNAL		= "small_arrow_pixel";
	private static final String NAME_DRAWABLE_BIG_ARROW_EXTERNAL		= "big_arrow_pixel";
	
	private static final String NAME_ANIM_SMALL_ARROW				= "small_arrow_anim";
	private static final String NAME_ANIM_BIG_ARROW					= "big_arrow_anim";
	private static final String NAME_ANIM_SAND_GLASS				= "sand_glass_anim";

	private static final String NAME_ANIM_SMALL_ARROW_EXTERNAL		= "small_arrow_anim_pixel";
	private static final String NAME_ANIM_BIG_ARROW_EXTERNAL		= "big_arrow_anim_pixel";

    private ViewGroup               waitingPanel                = null;
    /**
     * Tracks whether the panel is shown; it is read and written inside the synchronized blocks of
     * waitingShow and waitingHide.
     */
    Boolean							visiblewaitingPanel			= false;
	/**
	 * While true, showWaiting leaves the panel as it is.
	 */
	boolean blockVisibleWaitingPanel = false;

	/*
	 * Waiting
	 */
	public WaitingScreen(Context _context, ViewGroup _root, Utils.ScreenInfo _screenInfo)
	{
		waitingPanel = createWaiting(_context, _screenInfo);
		// The panel is hidden before it is added to the root, so it does not appear until
		// showWaiting(true) is called.
		waitingPanel.setVisibility(View.GONE);
		visiblewaitingPanel = false;

		_root.addView(waitingPanel);

		waitingHide();
	}


			
	/**
	 * Create autonomous Waiting stuffs.
	 */
	private AbsoluteLayout createWaiting(Context _context, Utils.ScreenInfo _screenInfo)
	{
		AbsoluteLayout loadingPanel = new AbsoluteLayout( _context );
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingPanel.setLayoutParams(rlp);
		loadingPanel.setBackgroundColor(Color.parseColor(BACK_COLOR_WAITING_SCREEN));

		// The pixel set is chosen only when the resource string "GameShortVariant" equals "x"; a
		// missing key yields the default, which does not match, so the plain set is used.
		boolean externalPixelWaiting = ( Game.getGameResource().getString("GameShortVariant", "").compareTo("x") == 0 );

		int roundTheClock, sandGlass, smallArrow, bigArrow;
		int sandGlassAnim, smallArrowAnim, bigArrowAnim;
		try {
			roundTheClock = Game.getGameResource().getDrawableId( 
					externalPixelWaiting ? NAME_DRAWABLE_ROUND_EXTERNAL_CLOCK : NAME_DRAWABLE_ROUND_SIMPLE_CLOCK);
			sandGlass    = Game.getGameResource().getDrawableId(
					externalPixelWaiting ? NAME_DRAWABLE_SAND_EXTERNAL_CLOCK : NAME_DRAWABLE_SAND_SIMPLE_CLOCK);
			smallArrow   = Game.getGameResource().getDrawableId( 
					externalPixelWaiting ? NAME_DRAWABLE_SMALL_ARROW_EXTERNAL : NAME_DRAWABLE_SMALL_ARROW_SIMPLE);
			bigArrow     = Game.getGameResource().getDrawableId( 
					externalPixelWaiting ? NAME_DRAWABLE_BIG_ARROW_EXTERNAL : NAME_DRAWABLE_BIG_ARROW_SIMPLE);

			// The sandglass animation is the same for both sets; the four drawables and the two
			// arrow animations switch.
			sandGlassAnim  	= Game.getGameResource().getAnimId(NAME_ANIM_SAND_GLASS);
			smallArrowAnim	= Game.getGameResource().getAnimId(externalPixelWaiting ? NAME_ANIM_SMALL_ARROW_EXTERNAL : NAME_ANIM_SMALL_ARROW);
			bigArrowAnim	= Game.getGameResource().getAnimId(externalPixelWaiting ? NAME_ANIM_BIG_ARROW_EXTERNAL : NAME_ANIM_BIG_ARROW);
		}
		catch (Exception e) {
			// When any id lookup throws, the constructor throws it on, so a missing resource
			// fails the caller.
			e.printStackTrace();
			// without its resources the waiting screen cannot be built
			Log("resources from HelperLayouts");
			throw e;
		}

		Bitmap 
		roundTheClockBM = BitmapFactory.decodeResource(_context.getResources(), roundTheClock),
		smallArrowBM    = BitmapFactory.decodeResource(_context.getResources(), smallArrow),
		bigArrowBM      = BitmapFactory.decodeResource(_context.getResources(), bigArrow),
		sandGlassBM     = BitmapFactory.decodeResource(_context.getResources(), sandGlass);

		// k scales the bitmaps by the sum of the screen sides: on a 1080x1920 screen k = 3000/4000
		// = 0.75 and the centre is (540, 960).
		float k = (_screenInfo.mScreenWidth + _screenInfo.mScreenHeight)/4000.0f,
		cx = _screenInfo.mScreenWidth /2.0f, cy = _screenInfo.mScreenHeight /2.0f;

		// Half sizes after scaling; a 200x200 clock gives whw = whh = 75, and a 100x160 sandglass
		// gives hghw = 37.5 and hghh = 60.
		float 
		whw = k*roundTheClockBM.getWidth()/2.0f, whh = k*roundTheClockBM.getHeight()/2.0f, hghw = k*sandGlassBM.getWidth()/2.0f, hghh = k*sandGlassBM.getHeight()/2.0f;

		// Offsets that pull the two groups apart around the centre: with the numbers above, xdist
		// = 112.5*76/49/2 ≈ 87.2 and ydist = 135*0.8/2 = 54.
		float 
		xdist = (whw+hghw)*76.0f/49.0f/2.0f, ydist = (whh+hghh)*4.0f/5.0f/2.0f;  
		
		// The clock sits up and right of centre: x = 540 - 75 + 43.6 ≈ 508, y = 960 - 75 - 27 =
		// 858, size 150x150.
		int 
		xRoundTheClock = (int)(cx - whw + xdist/2), yRoundTheClock = (int)(cy - whh - ydist/2),
		widthRoundTheClock = (int)(2*whw), heightRoundTheClock = (int)(2*whh);
		
		// The face and both arrows share one rectangle; they are added in this order, so the
		// arrows draw over the face.
		ImageView 
		imageViewRoundTheClock   	= createImageView(_context, roundTheClockBM, xRoundTheClock, yRoundTheClock, widthRoundTheClock, heightRoundTheClock),
		imageViewSmallArrow 		= createImageView(_context, smallArrowBM, xRoundTheClock, yRoundTheClock, widthRoundTheClock, heightRoundTheClock),
		imageViewBigArrow 			= createImageView(_context, bigArrowBM, xRoundTheClock, yRoundTheClock, widthRoundTheClock, heightRoundTheClock);

		imageViewSmallArrow	.setAnimation(AnimationUtils.loadAnimation(_context, smallArrowAnim));
		imageViewBigArrow	.setAnimation(AnimationUtils.loadAnimation(_context, bigArrowAnim));

		loadingPanel.addView(imageViewRoundTheClock);
		loadingPanel.addView(imageViewSmallArrow);
		loadingPanel.addView(imageViewBigArrow);
		
		// The sandglass sits down and left of centre by the same half offsets (x ≈ 540 - 37.5 -
		// 43.6 ≈ 458, y = 960 - 60 + 27 = 927) and is given the clock's width and height.
		ImageView imageViewSandGlass    = createImageView(_context, sandGlassBM, (int)(cx - hghw - xdist/2), (int)(cy - hghh + ydist/2), (int)(2*whw), (int)(2*whh));
		imageViewSandGlass.setAnimation(AnimationUtils.loadAnimation(_context, sandGlassAnim));
		loadingPanel.addView(imageViewSandGlass);
		
		return loadingPanel;
	}
	
	/**
	 * Wraps a bitmap in an ImageView with an absolute position and size, which only an
	 * AbsoluteLayout parent such as the panel applies.
	 */
	private ImageView createImageView(Context _context, Bitmap _bitmap, int _x, int _y, int _width, int _height)
	{
		ImageView ret = new ImageView(_context);
		ret.setImageBitmap(_bitmap);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(_width, _height, _x, _y);
		ret.setLayoutParams(layoutParams);
		return ret;
	}

	/**
	 * Blocking hides the panel at once; unblocking does not show it again, a later showWaiting
	 * call must do that.
	 */
	public void blockWaiting(boolean block)
	{
		blockVisibleWaitingPanel = block;
		if(blockVisibleWaitingPanel)
			waitingHide();
	}
	
	private boolean waitingShow()
	{
		synchronized (this) {
			if (!visiblewaitingPanel) {
				waitingPanel.setVisibility(View.VISIBLE);
				visiblewaitingPanel = true;
			}
			return visiblewaitingPanel;
		}
	}

	private boolean waitingHide()
	{
		synchronized (this) {
			if (visiblewaitingPanel) {
				waitingPanel.setVisibility(View.GONE);
				visiblewaitingPanel = false;
			}
			return visiblewaitingPanel;
		}
	}

	/**
	 * When not blocked, returns the panel's resulting visibility; when blocked, the request is
	 * ignored and the argument comes back unchanged.
	 */
	public boolean showWaiting(boolean _show)
	{
    	if(!blockVisibleWaitingPanel)
    	{
    		if (_show) _show = waitingShow();
    		else _show = waitingHide();
    	}
    	return _show;
	}

	/**
	 * Removes the panel from its parent and clears its children before dropping it; a second call
	 * finds the field null and does nothing, and exceptions are only printed.
	 */
	public void destroy()
	{
		try {
			if (waitingPanel != null) {
				ViewManager root = (ViewManager) waitingPanel.getParent();
				if (root != null)
					root.removeView(waitingPanel);
				waitingPanel.removeAllViews();
				waitingPanel = null;
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}

}
