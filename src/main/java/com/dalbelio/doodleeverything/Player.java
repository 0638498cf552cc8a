/*
 * Wraps an Android MediaPlayer that plays one asset file for a native player identified by
 * nativePlayer. The MediaPlayer is created lazily on start from the asset's file descriptor, and
 * any volume or seek position recorded earlier is applied during setup. stop releases it so that
 * the next start builds a fresh one, while close also forgets the stored volume and position.
 * Every public method is synchronized on the instance and catches all exceptions, so a failure
 * shows only as silence, false from isPlaying or -1 from getCurrentPosition. When playback
 * completes, native code is notified with the stored handle.
 */
package com.dalbelio.doodleeverything;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;

public class Player {
    private MediaPlayer mPlayer;
    private Context context;
    private String filename;
    private long nativePlayer;
    private int seekPos;
    private float volume;

    private static final String TAG = "Player";

    public Player(Context context, String filename, long nativePlayer) throws IOException {
        this.context = context;
        this.filename = filename;
        this.nativePlayer = nativePlayer;
        // -1 marks volume and seek position as not set; init applies only values of 0 or more.
        volume = -1;
        seekPos = -1;
    }

    private void init() {
        AssetFileDescriptor afd = null;
        try {
            afd = this.context.getAssets().openFd(filename);
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    OFAndroidApp.playerCompleted_onCommonThread(nativePlayer);
                }
            });
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            if (volume >= 0) {
                mPlayer.setVolume(volume, volume);
            }
            // prepare is synchronous, so start can follow directly; the seek comes after it
            // because MediaPlayer accepts seekTo only once prepared.
            mPlayer.prepare();
            if (seekPos >= 0) {
                mPlayer.seekTo(seekPos);
            }
        } catch( Exception e ) {
            // nop
        } finally {
            // The asset descriptor is closed on every path once setup has finished or failed.
            if (afd != null) {
                try {
                    afd.close();
                } catch( IOException e ) {
                    // nop
                }
            }
        }
    }

    public synchronized void start()
    {
        try{
            // If init throws early, mPlayer stays null and the next call throws, which is caught,
            // so nothing plays.
            if(mPlayer == null)
                init();
            mPlayer.start();
        } catch( Exception e ) {
            // nop
        }
    }

    public synchronized void stop()
    {
        try{
            if(mPlayer != null)
            {
                try{
                    mPlayer.stop();
                } finally {
                    // release also runs when stop throws. The stored seek position is kept, so
                    // seekTo(5000), stop and start begins again at 5000, not where playback
                    // stopped.
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        } catch( Exception e ) {
            // nop
        }
    }

    public synchronized void pause()
    {
        try{
            if(mPlayer != null)
                mPlayer.pause();
        } catch( Exception e ) {
            // nop
        }
    }

    public synchronized void setVolume(float volume)
    {
        try{
            this.volume = volume;
            if(mPlayer != null)
                mPlayer.setVolume(volume, volume);
        } catch( Exception e ) {
            // nop
        }
    }

    public synchronized boolean isPlaying()
    {
        boolean isPlaying = false;
        try{
            if(mPlayer != null)
                isPlaying = mPlayer.isPlaying();
        } catch( Exception e ) {
            // nop
        }
        return isPlaying;
    }

    public synchronized int getCurrentPosition()
    {
        int pos = -1;
        try{
            if(mPlayer != null)
                pos = mPlayer.getCurrentPosition();
        } catch( Exception e ) {
            // nop
        }
        return pos;
    }

    public synchronized void seekTo(int msec)
    {
        try{
            // Stored before the null check, so a seek made while no player exists takes effect at
            // the next init.
            this.seekPos = msec;
            if(mPlayer != null)
                mPlayer.seekTo(msec);
        } catch( Exception e ) {
            // nop
        }
    }

    public synchronized void close()
    {
        try{
            if(mPlayer != null)
                mPlayer.release();
            // Unlike stop, close also resets the volume and seek position to unset.
            mPlayer = null;
            this.volume = -1;
            this.seekPos = -1;
        } catch( Exception e ) {
            // nop
        }
    }
}
