/*
 * Turns a resource type and name into an id with Resources.getIdentifier. Typed getters for
 * strings, integers and booleans catch the not-found case and return the caller's default.
 * Drawable and anim lookups pass that failure on to the caller. A single private SharedPreferences
 * file holds the settings, and every setter commits it synchronously.
 */
package com.dalbelio.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The game's settings: values from res/values read by name, and values kept between launches in
 * SharedPreferences.
 */
public class GameResource {
	/**
	 * The file name for every getSetting and setSetting call on this object.
	 */
	private static final String SETTINGS = "GameSettings";

	private final Context mContext;
	private final SharedPreferences mSettings;

	public GameResource(Application application) {
		mContext = application;
		mSettings = application.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * Throws Resources.NotFoundException when the app has no resource of that type and name.
	 */
	public int getResourceId(String type, String name) {
		int id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
		// getIdentifier answers 0 when no resource matches, and this line turns that into an
		// exception. The typed getters rely on it: getInteger("no_such_integer", 7) catches it and
		// returns 7.
		if (id == 0)
			throw new Resources.NotFoundException(type + "/" + name);
		return id;
	}

	public int getDrawableId(String name) {
		return getResourceId("drawable", name);
	}

	public int getAnimId(String name) {
		return getResourceId("anim", name);
	}

	public String getString(String name, String defValue) {
		try {
			return mContext.getResources().getString(getResourceId("string", name));
		} catch (Resources.NotFoundException e) {
			return defValue;
		}
	}

	public int getInteger(String name, int defValue) {
		try {
			return mContext.getResources().getInteger(getResourceId("integer", name));
		} catch (Resources.NotFoundException e) {
			return defValue;
		}
	}

	public boolean getBoolean(String name) {
		// With this overload a missing bool reads as false.
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean defValue) {
		try {
			return mContext.getResources().getBoolean(getResourceId("bool", name));
		} catch (Resources.NotFoundException e) {
			return defValue;
		}
	}

	public String getSetting(String key, String defValue) {
		return mSettings.getString(key, defValue);
	}

	public int getSetting(String key, int defValue) {
		return mSettings.getInt(key, defValue);
	}

	public boolean getSetting(String key, boolean defValue) {
		return mSettings.getBoolean(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public void setSetting(String key, String value) {
		// Removing the key, instead of storing null, means a later getSetting(key, def) returns
		// def.
		if (value == null)
			mSettings.edit().remove(key).commit();
		else
			mSettings.edit().putString(key, value).commit();
	}

	public void setSetting(String key, int value) {
		// commit() writes before it returns, so the value is on disk by the time setSetting ends.
		mSettings.edit().putInt(key, value).commit();
	}

	public void setSetting(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).commit();
	}
}
