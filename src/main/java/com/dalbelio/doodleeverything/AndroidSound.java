/*
 * Plays sound files from assets through one SoundPool, keeping at most five loaded at a time.
 * addSound maps a filename to a stable position in soundArray; play loads a sound on first use and
 * plays it from onLoadComplete, or plays it at once when it is loaded. soundQueue keeps the five
 * most recently played sounds and unloads the oldest beyond that. Each SoundInfo tracks the
 * streams it started, each for 20 seconds, which isPlaying, setVolume, stop and onPause rely on.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AndroidSound implements SoundPool.OnLoadCompleteListener {
	private static final String TAG = "AndroidSound";


	/**
	 * Per-sound state: id is -1 when not loaded, -2 after a failed load, otherwise the SoundPool
	 * id.
	 */
	private class SoundInfo {
		public int pos = -1;
		public int id = -1;
		public float volume = 1.0f;
		public boolean loop = false;
		public String filename = null;
		public AndroidSound androidSound = null;

		private List<Integer> streamList = new LinkedList<Integer>();// integer - stream id
		/**
		 * Kept parallel to streamList: the same index in both lists refers to one stream.
		 */
		private List<Long> timeList = new LinkedList<Long>();// long - time in when stream stopped

		public SoundInfo(AndroidSound s) {
			androidSound = s;
		}

        @Override
		public String toString() {
			return "Pos: " + Integer.toString(pos) + ", id = " + Integer.toString(id) + ", filename = " + filename;
		}

		public synchronized void pushStream(int streamId) {
			clearOldStreams();

			streamList.add(streamId);
			// A stream counts as playing until this expiry: one started at t = 1000 ms is dropped
			// from t = 21000 ms on, even if it loops.
			timeList.add(System.currentTimeMillis() + MAX_SOUND_LENGTH);
		}

		public synchronized void removeStream(int streamId) {
			clearOldStreams();

			int index = streamList.indexOf(streamId);
			if (index >= 0) {
				timeList.remove(index);
				streamList.remove(index);
			}
		}

		/**
		 * Returns the oldest live stream and forgets it, or null when none is left.
		 */
		public synchronized Integer popStream() {
			clearOldStreams();

			Integer ret = null;
			if (!timeList.isEmpty()) {
				timeList.remove(0);
				ret = streamList.remove(0);
			}

			return ret;
		}

		public synchronized void setVolume(float v) {
			for (Integer streamId: streamList) {
				soundPool.setVolume(streamId, v, v);
			}
		}

		public synchronized void onPause() {
			streamList.clear();
			timeList.clear();
		}

		/**
		 * True while a stream started in the last MAX_SOUND_LENGTH ms has not been stopped; the
		 * pool itself is not asked.
		 */
		public synchronized boolean isPlaying() {
			return !streamList.isEmpty();
		}

		public synchronized void clearOldStreams() {
			List<Integer> positions = new ArrayList<Integer>();

			// Entries whose time has passed are collected, last first, so removing them by index
			// keeps the earlier positions valid.
			for(int pos = timeList.size() - 1; pos >= 0; pos--) {
				if (timeList.get(pos) <= System.currentTimeMillis()) {
					positions.add(pos);
				}
			}

			for (Integer i: positions) {
				timeList.remove(i.intValue());
				streamList.remove(i.intValue());
			}
		}
	}


	public final long MAX_SOUND_LENGTH = 20000; // max sound length in milliseconds

	private GameService mGameService; // For load resource
	private SoundPool soundPool;

	private ArrayList<SoundInfo> soundArray; // Sound position to sound info list
	private Map<String, Integer> soundMap; // Filename to sound position map

	private Map<Integer, Integer> soundLoaded; // android sound id to sound position map (checked in onLoadComplete)
	
	private ArrayList<Integer> soundQueue; // Loaded sounds queue ( sound position)

	  public AndroidSound(GameService gameService) {
		// Up to 10 simultaneous streams on the music stream type.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundArray = new ArrayList<SoundInfo>();
		soundMap =  new HashMap<String, Integer>();
		soundLoaded =  new HashMap<Integer, Integer>();
		soundQueue = new ArrayList<Integer>();

		mGameService = gameService;
		soundPool.setOnLoadCompleteListener(this);		
	  }
	  
	@Override
	public void onLoadComplete(SoundPool sp, int _id, int status) {
		// Status 0 means success; the sound is played as its first play asked, looping or not.
		if (status == 0) {
			// Only ids recorded by load are played; eviction in play removes the ids of unloaded
			// sounds from this map.
			if (soundLoaded.containsKey(_id)) {
				Integer pos = soundLoaded.get(_id);
				if (pos != null && soundArray.size() > pos) {
					play(pos, soundArray.get(pos).loop);
				}
			}
		}
	}
	
	
	
	public void onPause() {
		soundPool.autoPause();
		// Only the oldest tracked stream of each sound is stopped before its tracking is cleared;
		// autoPause above pauses the pool's active streams.
		for( SoundInfo info : soundArray) {
			if (info != null) {
				Integer streamId = info.popStream();
				if (streamId != null) {
					soundPool.stop(streamId);
				}
			}

			info.onPause();
		}	  
	}

	public void onResume() {
		soundPool.autoResume();
	}
	
	/**
	 * Starts an asynchronous load and registers the returned id in soundLoaded so onLoadComplete
	 * can find the position. A failed open or load stores -2, which play does not retry, since it
	 * loads only ids of -1.
	 */
	private int load(int pos) {
		int ret;
		SoundInfo info = soundArray.get(pos);
		try {
			AssetFileDescriptor afd = mGameService.getAssetFileDescriptor(info.filename);
			int num = soundPool.load(afd, 1);
			afd.close();
			
			soundLoaded.put(num, pos);
			ret = num;
			info.id = num;
		} catch (Exception e) {
			ret = -2;
			info.id = -2;
		}

		return ret;
	}

	/**
	 * A repeated filename returns its first position, so each file gets one SoundInfo.
	 */
	public synchronized int addSound(String fn) {
		Integer objPos = soundMap.get(fn);
		int ret;

		if (objPos == null) {
			SoundInfo info = new SoundInfo(this);
			info.id = -1;
			info.filename = fn;

			soundArray.add(info);
			ret = soundArray.size() - 1;

			info.pos = ret;
			soundMap.put(fn, ret);
		}
		else {
			ret = objPos;
		}
		
		return ret;
	}
	  
	public int play(int position, boolean loop) {
		// Returns 0 when nothing starts now, including a first play that only starts loading.
		int streamId = 0;
		
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null){
				if (info.id == -1) {
					info.loop = loop;
					soundQueue.add(position);

					// Past five entries the least recently played sound is unloaded and reset to
					// -1; for example, playing a sixth distinct sound evicts the first, which
					// reloads on its next play.
					if (soundQueue.size() > 5) {
						Integer firstPosObj = soundQueue.remove(0);
						if (firstPosObj != null) {
							if (soundArray.size() > firstPosObj) {
								SoundInfo remInfo = soundArray.get(firstPosObj);
								soundPool.unload(remInfo.id);
								if (soundLoaded.containsKey(remInfo.id)) {
									soundLoaded.remove(remInfo.id);
								}
								remInfo.id = -1;
							}
						}
					}
					
					load(position);
				}
				else {
					int queuePos = soundQueue.indexOf(position);
					// The sound moves to the end of the queue, wherever it was.
					if (queuePos >= 0) {
						soundQueue.remove(queuePos);
					}
					soundQueue.add(position);

					streamId = soundPool.play(info.id, info.volume, info.volume, 0, loop ? -1 : 0, 1.0f);	
					if (streamId > 0) {
						info.pushStream(streamId);
					}
				}
			}
		}

		return streamId;

	}
	  
	public void pause(int position) {
	}

	public void stop(int position, int extStreamId) {
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				// The caller's stream is stopped and no longer tracked.
				info.removeStream(extStreamId);
				soundPool.stop(extStreamId);
			}
		}
	}
	  
	/**
	 * The volume is kept for later plays and applied to tracked streams only when the sound has a
	 * loaded id.
	 */
	public void setVolume(int position, float v) {
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				info.volume = v;
				if (info.id >= 0) {
					info.setVolume(v);
				}
			}
		}
	}

	public boolean isPlaying(int position) {
		boolean playing = false;

		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				playing = info.isPlaying();
			}
		}

		return playing;
	}

}
