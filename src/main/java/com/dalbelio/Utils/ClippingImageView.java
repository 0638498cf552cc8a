/*
 * A custom View that draws a progress bar: a left slice of a bar bitmap, a spinning, fading
 * divider bitmap at the fill edge, and a percentage label rendered through an off-screen TextView.
 * setImage must supply both bitmaps before the first draw, since draw reads them unconditionally.
 * setPercent stores the value and invalidates, and playInfinity drives it from a background
 * AsyncTask that cycles the value from 0 to 1 until stop or the CONTROLL state ends it. isEnd and
 * progressTask are shared between the UI thread and that loop and are guarded by the view's
 * monitor.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClippingImageView extends View {
	
	/**
	 * INFINITY hides the label and runs the looping animation, while CONTROLL shows the label and
	 * stops the loop so the caller drives the value through setPercent.
	 */
	public enum ProgressState{
		  NONE
		, INFINITY
		, CONTROLL
	}

	TextView textView;
	LinearLayout layout;
	private Bitmap loadBar;
	private Bitmap devider;
	private float percent;
	/**
	 * Optional second label line, kept until another non-null status arrives because setPercent
	 * ignores null.
	 */
	private  String status;
	ProgressState progressState = ProgressState.NONE;
	private AsyncTask<Object, Float, Object> progressTask = null;
	Boolean isEnd = false;

	public ClippingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClippingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClippingImageView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
        textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        textView.setTextColor(Color.BLACK);
        textView.setVisibility(VISIBLE);
        textView.setTextSize(14);
        textView.setText("");
        
        layout = new LinearLayout(getContext());
        layout.addView(textView);
        // The layout is never attached to a window, so it is measured and laid out by hand with
        // large bounds, which lets draw render the TextView straight onto the canvas.
        layout.measure(0, 0);
        layout.layout(0, 0, 4000, 4000);
        status = null;
    }

    /**
     * The loop is stopped only in INFINITY, and nulling layout makes draw skip the label
     * afterwards.
     */
    public void Destroy() {
    	if(ProgressState.INFINITY == progressState) {
    		stop();
    	}
    	if(null != layout) {
    		this.layout.removeAllViews();
    		this.layout = null;
    		this.textView = null;
    	}
    }
    
	public void setImage(@NonNull Bitmap _loadBar, @NonNull Bitmap _devider) {
		// Custom views skip draw by default, so this enables it.
		setWillNotDraw( false );
		this.devider = _devider;
		this.loadBar = _loadBar;
	}

	@Override
	public void draw(Canvas canvas) {

		// Example: width 400 and percent 0.5 give w = 200, and src covers the left half of
		// loadBar, so the image is cropped rather than squeezed.
		int w = (int)(getWidth() * percent);
		int h = getHeight();
		Rect src = new Rect (0, 0, (int)(loadBar.getWidth()*percent), loadBar.getHeight());
		Rect dst = new Rect (0, 0, w, h);
		canvas.drawBitmap(loadBar, src, dst, null);
		
		// Centres the divider horizontally on the fill edge and vertically in the view.
		int x = w - (int)(devider.getWidth() * 0.5f);
		int y = (int)(h * 0.5f) - (int)(devider.getHeight() * 0.5f);
		
		Paint paint = new Paint();
		// Alpha ramps in over the first 20% and out over the last 20%: 0.1 gives 0.1/0.2 = 0.5
		// (alpha 127), 0.5 is capped to 0.2 and gives 255, and 0.9 gives 0.1, so alpha 127.
		float cost = (percent >= 0.8f) ? 1.0f - percent : percent;
		cost = Math.min(cost, 0.2f);
		cost/=0.2f;
		paint.setAlpha((int)(255 * cost));
		
		Matrix matrix = new Matrix();
		// Two full turns across 0 to 1, pivoting on the bitmap's centre before it is moved to x,
		// y.
		matrix.preRotate(percent * 360 * 2, devider.getWidth() * 0.5f, devider.getHeight() * 0.5f);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(devider, matrix, paint);
		
		if(null != layout) {
			// The label starts just right of the divider, level with its top.
			canvas.translate(x + devider.getWidth(), y);
			String text = String.valueOf((int)(percent * 100)) + "%";
			if(null != status) {
				text += "\n" + status;
			}
			this.textView.setText(text);
			layout.draw(canvas);
		}
	}

	public ProgressState getStateProgress(){
		return this.progressState;
	}

	public void changeStateProgress(ProgressState _progressState) {
		if(_progressState != this.progressState) {
			synchronized(progressState) {
				this.progressState = _progressState;
			}
			switch(this.progressState) {
				case INFINITY: {
					this.textView.setVisibility(View.GONE);
					break;
				}
				case CONTROLL: {
					this.textView.setVisibility(View.VISIBLE);
					stop();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	public void setPercent(float _value, String _status){
		this.percent = _value;
		if(null != _status) {
			this.status = new String(_status);
		}
		this.invalidate();
	}
	
	public void stop() {

		// Clearing progressTask makes a running loop exit even if playInfinity resets isEnd before
		// the loop checks.
		synchronized (this) {
			isEnd = true;
			this.progressTask = null;
		}
	}

	public void playInfinity() {
		changeStateProgress(ProgressState.INFINITY);
		synchronized (this) {
			isEnd = false;
		}
		// A new task is created only when none exists or the last one has finished, so a repeated
		// call reuses a loop that is still running.
		AsyncTask.Status status = (null != this.progressTask)
				? this.progressTask.getStatus()
				: AsyncTask.Status.FINISHED;
		if(AsyncTask.Status.FINISHED == status) {
			this.progressTask = new AsyncTask<Object, Float, Object>() {
				float _percent;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					_percent = 0f;
				}

				@Override
				protected Object doInBackground(Object... params) {

					while (true) {
						long t1 = SystemClock.uptimeMillis();
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long t2 = SystemClock.uptimeMillis();
						// Uses measured elapsed time: a 30 ms tick adds 30/100*0.03 = 0.009, so
						// one cycle takes about 111 ticks, roughly 3.3 s.
						_percent += (float) (t2 - t1) / 100 * 0.03f;
						_percent = (_percent > 1) ? 0 : _percent;
						publishProgress(_percent);
						synchronized (ClippingImageView.this) {
							// A loop that stop() dropped ends even if a new loop has started since.
							if(isEnd || ClippingImageView.this.progressTask != this) {
								// A final update of 0 empties the bar on exit.
								publishProgress(0f);
								return null;
							}
						}
					}
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);
				}

				@Override
				protected void onProgressUpdate(Float... values) {
					super.onProgressUpdate(values);
					// Runs on the UI thread, and null keeps the current status line.
					setPercent(values[0], null);
				}
			};
			Utils.executeAsyncTask(this.progressTask, new Object());
		}
	}

}
