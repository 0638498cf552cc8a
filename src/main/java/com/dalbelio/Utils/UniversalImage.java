/*
 * Decodes an image asset to a Bitmap, trying BitmapFactory first. If that yields null, it falls
 * back to native code that reports width, height and pixels through callbackOpenImage while
 * getImage polls a flag every 100 ms. The result travels through static fields, so concurrent
 * getImage calls would overwrite each other. Init and Destroy wrap the native setup and teardown
 * around a batch of decodes.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class UniversalImage {
		public static void Init()
		{
			initFreeImage();
		}
		
		public static void Destroy()
		{
			deinitFreeImage();
		}
		


			private native static void openImage(AssetManager _manger, String _path);
       
			private native static void initFreeImage();
        	private native static void deinitFreeImage();
        	
        
        	/**
        	 * These are filled by callbackOpenImage and reset before and after each native decode.
        	 */
        	private static int[] imageData;
    		private static int imageWidth;
    		private static int imageHeight;
    		private static Boolean wait;
		public static Bitmap getImage(Context  _context, AssetManager _manager, String _path){
        	Bitmap image = null;
        	InputStream is = null;
        	try {
				is = _context.getResources().getAssets().open(_path);
			}
        	catch (Exception e) {
        	}
        	if(is != null)
        	{
	        	image = BitmapFactory.decodeStream(is);
	        	try {
					is.close();
				} catch (IOException e) {
				}                            
        	}
        	if(image == null){
        		try{        	
        			wait = true;
        			imageData = null;
        			imageWidth = 0;
        			imageHeight = 0;        			
					openImage(_manager, _path);
				
					// wait until the native decoder reports back through callbackOpenImage
					do{
						synchronized (wait) {
							Thread.sleep(100);
							if(wait != true)	        					
								break;
						}
					} while(true);

					// Pixels are taken as ARGB_8888 ints, width × height of them; a missing array
					// or a zero size leaves the result null.
					if(imageData != null && imageWidth > 0 && imageHeight > 0){
						image = Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
					}
	
        		}catch (InterruptedException e) {
        			Thread.currentThread().interrupt();
        		}catch (Exception e) {e.printStackTrace();}        		
        	}
        	// The reset drops the reference to the pixel array once the Bitmap has been created
        	// from it.
        	wait = true;
        	imageData = null;
        	imageWidth = 0;
        	imageHeight = 0;
        	return image;
        	}
        /**
         * The data is stored before the flag is cleared, so the polling loop sees complete results
         * once wait is false.
         */
        private void callbackOpenImage(int width, int height, int[] data){
        	imageData = data;
        	imageWidth = width;
        	imageHeight = height;
        	synchronized (wait) {
        		wait = false;
			}        
        }
}
