/*
 * Static helpers for an Android app. They cover an HTTP bridge that turns a JSON request
 * description into a JSON reply, device identity, country and Wi-Fi lookups, screen size checks,
 * logging, and a one-time migration of legacy settings. getUDID and getCountry read a cached value
 * from the private "SETTINGS" preferences first and compute only on a miss, so later calls return
 * the stored result. The migration runs through ConvertOldSaveDD, which calls loadOldConfigDD,
 * then loadOldFile, and only writes text files and clears the default preferences when either
 * legacy source was found. Most methods catch their exceptions and fall back to empty strings,
 * null or default values instead of throwing.
 */
package com.dalbelio.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Default tag for the one-argument Log; Log prepends TagPrefix to it like any other tag.
     */
    private static final String TAG = "Utils";

    /**
     * Request verbs are coded as distinct bits so a caller can send one small integer in the JSON
     * "method" field; httpSubmitRequest compares it by equality, not by masking.
     */
    private static final int OFX_HTTP_GET = 1 << 0;
    private static final int OFX_HTTP_POST = 1 << 1;
    private static final int OFX_HTTP_HEAD = 1 << 2;
    private static final int OFX_HTTP_PUT = 1 << 3;
    private static final int OFX_HTTP_DELETE = 1 << 4;

    /**
     * Name of the private preferences file shared by getUDID (key UDID) and getCountry, which keep
     * their cached results there.
     */
    private static final String SETTINGS = "SETTINGS";
    private static final String UDID = "UDID";

    /**
     * Prepended to every tag passed to Log, so all of this app's log lines share one searchable
     * prefix.
     */
    private static final String TagPrefix = "doodleEverything ";

	private static final String ADMOBID = "ADMOBID";

    /**
     * Wall-clock milliseconds, used as the default for missing legacy timestamps and for the
     * "time" line of the migrated config.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Performs one blocking request described by a JSON string with optional method, protocol,
     * host, url, headers and Base64 body, and returns a JSON string holding "code" and a Base64
     * "body". Unparsable JSON, a malformed URL or an IOException outside the body-read step makes
     * it return the empty string.
     */
    public static String httpSubmitRequest(String aJSONMethod) {

        // Stays empty unless the request completes, which is how callers tell a failed call from a
        // response.
        String resultString = "";
        byte[] body = null;
        String protocol = "";
        HttpURLConnection connection = null;

        try {
            // A JSONException here jumps to the outer catch, so the whole call returns "" without
            // opening a connection.
            JSONObject requestData = new JSONObject(aJSONMethod);

            // Defaults to OFX_HTTP_GET. The value is matched against the single-bit flags above,
            // so only an exact 1, 2, 4, 8 or 16 selects a verb.
            int method = OFX_HTTP_GET;
            String host = "";
            String url = "";
            HashMap<String, String> requestHeaders = new HashMap<String, String>();

            if (requestData.has("method")) {
                method = requestData.getInt("method");
            }

            if (requestData.has("host")) {
                host = requestData.getString("host");
            }

            if (requestData.has("url")) {
                url = requestData.getString("url");
            }

            if (requestData.has("headers")) {
                // try to fill custom headers
                JSONObject headers = requestData.getJSONObject("headers");
                for (@SuppressWarnings("unchecked")
                     Iterator<String> iterator = headers.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = headers.getString(key);
                    if (key != null && value != null) {
                        requestHeaders.put(key, value);
                    }
                }
            }

            // A body that is not valid Base64 is dropped silently, leaving body null, so the
            // request goes out with no payload rather than failing.
            if (requestData.has("body")) {
                String encodedBody = "";
                try {
                    encodedBody = requestData.getString("body");
                    body = Base64.decode(encodedBody, Base64.DEFAULT);
                }
                catch (IllegalArgumentException e) {
                }
            }

            if (requestData.has("protocol")) {
                protocol = requestData.getString("protocol");
            }

            // The parts are joined with nothing inserted between them, so the protocol must carry
            // its own "://" and the url its leading slash.
            String fullUrlString = "";

            if (protocol != null) {
                fullUrlString += protocol;
            }

            if (host != null) {
                fullUrlString += host;
            }

            if (url != null) {
                fullUrlString += url;
            }


            URL fullUrl = new URL(fullUrlString);
            connection = (HttpURLConnection) fullUrl.openConnection();

            // A value matching none of the five flags leaves httpMethod null when it reaches
            // setRequestMethod.
            String httpMethod = null;
            switch (method) {
                case OFX_HTTP_GET:
                    httpMethod = "GET";
                    break;
                case OFX_HTTP_POST:
                    httpMethod = "POST";
                    break;
                case OFX_HTTP_HEAD:
                    httpMethod = "HEAD";
                    break;
                case OFX_HTTP_PUT:
                    httpMethod = "PUT";
                    break;
                case OFX_HTTP_DELETE:
                    httpMethod = "DELETE";
                    break;
            }
            connection.setRequestMethod(httpMethod);
            // Only connecting is bounded, to 60 seconds; no read timeout is set, so reading the
            // response can wait as long as the server keeps the connection open.
            connection.setConnectTimeout(60000);

            // Both flags mean "default still needed" and are cleared when the caller supplied the
            // header in either of the two spellings checked below.
            boolean contentTypeSet = true;
            boolean hostField = true;

            for (Map.Entry<String, String> requestHeader : requestHeaders.entrySet()) {
                connection.setRequestProperty(requestHeader.getKey(), requestHeader.getValue());

                if (requestHeader.getKey().equals("Content-Type") || requestHeader.getKey().equals("content-type") ) {
                    contentTypeSet = false;
                }

                if (requestHeader.getKey().equals("Host") || requestHeader.getKey().equals("host") ) {
                    hostField = false;
                }
            }

            // Without a caller Content-Type the request is labelled text/plain, whatever the
            // decoded body contains.
            if (contentTypeSet) {
                connection.setRequestProperty("Content-Type", "text/plain");
            }

            // Host defaults to the host string from the request, and is skipped when that string
            // is empty.
            if (hostField && host != null && host.length() > 0) {
                connection.setRequestProperty("Host", host);
            }

            // Fixed-length streaming must be set before the output stream is opened; it sends the
            // exact decoded length, and an empty body skips output entirely so no body is sent.
            if (body != null && body.length > 0) {
                connection.setFixedLengthStreamingMode(body.length);
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
                connection.getOutputStream().close();
            }

            ByteArrayOutputStream bos = null;
            byte[] readedBytes = null;
            int totalLength = 0;
            // HttpURLConnection.getInputStream throws for status codes of 400 and above; that
            // IOException is swallowed here, leaving readedBytes null, so an error reply still
            // yields a result with its code and an empty body.
            try {
                bos = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int count = 0;
                while ((count = connection.getInputStream().read(data)) != -1) {
                    bos.write(data, 0, count);
                    totalLength += count;
                }
                bos.flush();
                bos.close();
                connection.getInputStream().close();
                readedBytes = bos.toByteArray();
            } catch (IOException e) {
            }

            String httpBodyString = "";
            if (readedBytes != null) {
                // NO_WRAP keeps the encoded body on one line so it sits as a plain JSON string
                // value.
                httpBodyString = Base64.encodeToString(readedBytes, Base64.NO_WRAP);
            }

            // Read after the body, so the status is reported even when reading the body failed.
            int httpCode = connection.getResponseCode();

            JSONObject resultObject = new JSONObject();
            resultObject.put("code", httpCode);
            resultObject.put("body", httpBodyString);
            resultString = resultObject.toString();

        } catch (JSONException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        // Every catch above falls through to here, so the connection is released on both the
        // success and the failure paths.
        if (connection != null) {
            connection.disconnect();
        }
        return resultString;
    }

    public static void Log(String mes) {
        Log(TAG, mes);
    }

    /**
     * Logs at error level, so these messages show at the highest logcat filter level.
     */
    public static void Log(String TAG, String mes) {
        android.util.Log.e(TagPrefix + TAG, mes);
    }

    /**
     * Counts a device as a tablet when its screen size bucket is large or xlarge; small, normal
     * and undefined buckets return false.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     *
     * @return Unique device identifier, cached in the settings
     */
    public static String getUDID(Context aContext) {
        // The first call computes the identifier and stores it under UDID; every later call
        // returns the stored string, even when it came from the fallback path.
        String mUDID = null;

        SharedPreferences prefs = aContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        mUDID = prefs.getString(UDID, null);
        if (mUDID == null) {

            try {
                TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);

                final String tmDevice, androidId;
                long tmDeviceHash = 0;
                tmDevice = tm.getDeviceId();

                if( tmDevice != null ) {
                    tmDeviceHash = tmDevice.hashCode();
                }

                long tmSerialHash = 0;
                final String tmSerial = tm.getSimSerialNumber();
                if( tmSerial != null ) {
                    tmSerialHash = tmSerial.hashCode();
                }
                androidId = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                // Builds a UUID whose high 64 bits are the ANDROID_ID hash and whose low 64 bits
                // pack the device id hash in the upper half and the SIM serial hash in the lower
                // half; a missing device id or serial contributes 0.
                UUID deviceUuid = new UUID( androidId.hashCode(), (tmDeviceHash << 32) | tmSerialHash );
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // The UUID string is 36 ASCII characters, so its character length equals its UTF-8
                // byte count and the whole string is hashed.
                digest.update(deviceUuid.toString().getBytes("UTF-8"), 0, deviceUuid.toString().length());
                // Converting the MD5 digest through a positive BigInteger in base 16 drops leading
                // zeros, so the identifier can be shorter than 32 hex digits.
                mUDID = new BigInteger(1, digest.digest()).toString(16);
            } catch (Exception e) {
                // Any failure, such as a missing phone permission, no telephony service or a null
                // ANDROID_ID, falls back to the hardware serial.
                mUDID = android.os.Build.SERIAL;

            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UDID, mUDID);
            editor.commit();

        }
        return mUDID;
    }

    // use this to support api 22 dialog style
    public static AlertDialog.Builder getAlertDialogBuilder(Activity context) {
        // On API 22 and later the builder uses the light Material alert theme; on older versions
        // it uses the activity's own dialog theme.
        final AlertDialog.Builder dlgAlert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            dlgAlert = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dlgAlert = new AlertDialog.Builder(context);
        }
        return dlgAlert;
    }

    /**
     * In-memory copy of the legacy settings, filled from default preferences by loadOldConfigDD
     * and loadOldFile and written out as "key value" lines by saveOldConfigDD.
     */
    private static class OldGameDD {
        /**
         * Hint timeouts are stored in seconds in preferences and held in frames here: a stored 5
         * becomes 300 on load and 300 / 60 = 5 again on save.
         */
        public static final int FPS = 60;

        /**
         * Directory into which saveOldFile writes migrated element lists; ConvertOldSaveDD builds
         * config.txt in the same place.
         */
        public static final String PathOldDocDD = "/data/data/com.dalbelio.doodledevil/files/";

        /**
         * Defaults used when no saved config exists; the inner objects must be created here
         * because loadOldConfigDD writes through them.
         */
        public OldGameDD() {
            mToolbar = new OldToolbarDD();
            mExtern = new ExternValuesDD();
            mIsNeedLoad = false;
            mEpisode = 1;
        }

        /**
         * Booleans are written to the legacy config as "1" or "0", matching the 1-means-true ints
         * they were read from.
         */
        public String getBoolToString(boolean value) {
            return (value ? "1" : "0");
        }

        /**
         * Debug dump of a subset of the fields, one "name: value" per line.
         */
        public String toString() {
            String result = "";

            result += "mFirstRun: " + mFirstRun + "\n";
            result += "mLastTimeBanner: " + mLastTimeBanner + "\n";
            result += "mSound: " + mSound + "\n";
            result += "mMusic: " + mMusic + "\n";
            result += "mVoice: " + mVoice + "\n";
            result += "mExtraHints: " + mExtraHints + "\n";
            result += "mKidsSafe: " + mKidsSafe + "\n";
            result += "mEpisode: " + mEpisode + "\n";
            result += "mMaxEpisode: " + mMaxEpisode + "\n";
            result += "mTapPoints: " + mTapPoints + "\n";
            result += "mPinCode: " + mPinCode + "\n";

            return result;
        }


        public boolean mFirstRun;

        public long mLastTimeBanner;

        public boolean mSound;

        public boolean mMusic;

        public boolean mVoice;

        OldToolbarDD mToolbar;

        public int mExtraHints;

        public boolean mKidsSafe;

        public int mEpisode;

        public int mMaxEpisode;


        public int mTapPoints;

        public int mPinCode;

        public boolean mHasGames;

        public boolean mHasFanPass;

        public boolean mHasDonateButton;

        public boolean mKickCheaters;

        public boolean mKickPirates;


        ExternValuesDD mExtern;

        public String mFeaturedURL;
        public String mFeaturedImage;
        public String mFeaturedTitle;
        public String mFeaturedBannerID;
        public long mLastFacebookPress;
        public long mLastTwitterPress;

        /**
         * Set when either a saved config or a stored element list is found; ConvertOldSaveDD
         * writes files and clears preferences only when it is true.
         */
        public boolean mIsNeedLoad;

        private class OldToolbarDD {
            public long mLastDailyRecharge;

            public long mLastReset;

            public int mHintTimeout;

            public int mHintNum;

            public int mErrorsNum;
        }

        private class ExternValuesDD {
            public long mLastBannerClick;

            public long mLastPlayHavenClick;

            public long mLastReviewClick;

            public boolean mLaunchConfirmed;

            public boolean mPromoAwarded;
        }
    }

    /**
     * Reads a list stored in default preferences as "<name>_el_count" plus "<name>_element_<i>"
     * entries; a missing count (-1) or a count of 0 does nothing.
     */
    private static void loadOldFile(Context aContext, String file_name, OldGameDD game) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor editor = settings.edit();
        String fname = file_name + "_";
        List<String> elementList = new ArrayList<String>();
        int eCount = settings.getInt(fname + "el_count", -1);

        String name;
        if (eCount > 0) {
            if (game != null) {
                game.mIsNeedLoad = true;
            }
            // Any element equal to "Sin" moves the episode to 2, and the max episode is raised to
            // at least the current episode, e.g. episode 2 with max 1 ends with max 2.
            for (int i = 0; i < eCount; ++i) {
                name = fname + "element_" + i;
                String e = settings.getString(name, "");
                elementList.add(e);

                if (game != null) {
                    if (e.equals("Sin")) {
                        game.mEpisode = 2;
                    }
                }
                if (game != null) {
                    if (game.mMaxEpisode < game.mEpisode) {
                        game.mMaxEpisode = game.mEpisode;
                    }
                }
            }

            // The list is written to the legacy files directory before the count is reset, so a
            // failed write is only printed and the count is still reset.
            saveOldFile(file_name, elementList);

            // Resetting the count to -1 marks the list as consumed, so a repeat call skips it.
            editor.putInt(fname + "el_count", -1);
            editor.commit();
        }
    }

    /**
     * Overwrites the target file with one element per line using the platform default charset;
     * empty elements, including missing keys read as "", are left out.
     */
    private static void saveOldFile(String file_name, List<String> elements) {
        file_name = OldGameDD.PathOldDocDD + file_name;
        try {
            FileOutputStream f = new FileOutputStream(file_name, false);
            DataOutputStream dos = new DataOutputStream(f);
            for (String element : elements) {
                if (element.length() > 0) {
                    element += "\n";
                    dos.write(element.getBytes());
                }
            }

            // DataOutputStream adds no buffering, so closing the file stream is enough for every
            // written byte to reach the file.
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the constructor defaults with mIsNeedLoad false unless "save_config" is true; stored
     * ints are read as booleans by comparing with 1, and missing timestamps default to now.
     */
    private static OldGameDD loadOldConfigDD(Context aContext) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(aContext);
        OldGameDD game = new OldGameDD();
        if (settings.getBoolean("save_config", false)) {
            game.mFirstRun = settings.getBoolean("firstRun", true);
            game.mLastTimeBanner = settings.getLong("last_time_banner", Utils.getTime());
            game.mSound = (1 == settings.getInt("sound", 1));
            game.mMusic = (1 == settings.getInt("music", 1));
            game.mVoice = (1 == settings.getInt("voice", 1));
            game.mExtern.mLastBannerClick = settings.getLong("last_banner_click", Utils.getTime());
            game.mExtern.mLastPlayHavenClick = settings.getLong("last_ph_click", Utils.getTime());
            game.mExtern.mLastReviewClick = settings.getLong("last_review_click", Utils.getTime());
            game.mToolbar.mHintTimeout = (settings.getInt("hint_timeout", 0) * OldGameDD.FPS);
            game.mToolbar.mHintNum = settings.getInt("hint_num", 0);
            game.mToolbar.mErrorsNum = settings.getInt("err_num", 0);
            game.mExtraHints = settings.getInt("extra_hints", 0);
            game.mKidsSafe = 1 == settings.getInt("kids_safe", 0);
            game.mMaxEpisode = settings.getInt("max_episode", 0);
            game.mEpisode = settings.getInt("episode", 0);
            game.mToolbar.mLastDailyRecharge = settings.getLong("last_recharge", 0);
            game.mToolbar.mLastReset = settings.getLong("last_reset", 0);
            game.mTapPoints = settings.getInt("tap_points", 0);
            game.mPinCode = settings.getInt("pin_code", 0);
            game.mHasGames = 1 == settings.getInt("has_games", 0);
            game.mHasFanPass = 1 == settings.getInt("has_fan_pass", 0);
            game.mHasDonateButton = 1 == settings.getInt("has_donate_button", 0);
            // Forced on regardless of what was stored, so the migrated config always has
            // kick_cheaters 1.
            game.mKickCheaters = true;
            game.mKickPirates = 1 == settings.getInt("kick_pirates", 0);
            game.mExtern.mLaunchConfirmed = 1 == settings.getInt("launch", 0);
            game.mExtern.mPromoAwarded = 1 == settings.getInt("promo", 0);
            game.mFeaturedURL = settings.getString("featured_url", "");
            game.mFeaturedImage = settings.getString("featured_image", "");
            game.mFeaturedTitle = settings.getString("featured_title", "");
            game.mFeaturedBannerID = settings.getString("featured_banner", "");
            game.mLastFacebookPress = settings.getLong("last_facebook_press", 0);
            game.mLastTwitterPress = settings.getLong("last_twitter_press", 0);
            game.mIsNeedLoad = true;
        }
        return game;
    }

    /**
     * Writes one "key value" line per setting, overwriting the file; errors are printed and the
     * partly written file is left as is.
     */
    private static void saveOldConfigDD(String path, OldGameDD game) {
        try {
            FileOutputStream f = new FileOutputStream(path, false);
            DataOutputStream dos = new DataOutputStream(f);

            dos.write(("sound " + game.getBoolToString(game.mSound)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("music " + game.getBoolToString(game.mMusic)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("voice " + game.getBoolToString(game.mVoice)).getBytes());
            dos.write("\n".getBytes());

            // Records the time of migration rather than any stored value.
            dos.write(("time " + Utils.getTime()).getBytes());
            dos.write("\n".getBytes());

            dos.write(("last_recharge " + game.mToolbar.mLastDailyRecharge).getBytes());
            dos.write("\n".getBytes());

            dos.write(("last_reset " + game.mToolbar.mLastReset).getBytes());
            dos.write("\n".getBytes());

            dos.write(("hint_timeout " + game.mToolbar.mHintTimeout / OldGameDD.FPS).getBytes());
            dos.write("\n".getBytes());

            dos.write(("hint_num " + game.mExtraHints).getBytes());
            dos.write("\n".getBytes());

            dos.write(("max_episode " + game.mMaxEpisode).getBytes());
            dos.write("\n".getBytes());

            dos.write(("episode " + game.mEpisode).getBytes());
            dos.write("\n".getBytes());

            dos.write(("tap " + game.mTapPoints).getBytes());
            dos.write("\n".getBytes());

            dos.write(("has_fan_pass " + game.getBoolToString(game.mHasFanPass)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("has_donate_button " + game.getBoolToString(game.mHasDonateButton)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("kids_safe " + game.getBoolToString(game.mKidsSafe)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("pin_code " + game.mPinCode).getBytes());
            dos.write("\n".getBytes());

            dos.write(("kick_cheaters " + game.getBoolToString(game.mKickCheaters)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("kick_pirates " + game.getBoolToString(game.mKickPirates)).getBytes());
            dos.write("\n".getBytes());

            dos.write(("launch " + game.getBoolToString(game.mExtern.mLaunchConfirmed)).getBytes());
            dos.write("\n".getBytes());

            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the config is loaded first so that reading the main element list can raise
     * the episode before the config file is written.
     */
    public static void ConvertOldSaveDD (Context _context) {
        OldGameDD game = loadOldConfigDD(_context);

        loadOldFile(_context, "found_elements_save.txt",
                game);
        if (game.mIsNeedLoad) {
            // The second list is only copied to its file; passing null keeps it from changing the
            // loaded settings.
            loadOldFile(_context, "found_elements_save_q1.txt", null);
            String fname = "/data/data/com.dalbelio.doodledevil/files/config.txt";
            saveOldConfigDD(fname, game);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = settings.edit();

            // Clears the whole default preference file, not only the migrated keys, which also
            // removes "save_config" and the list counts so the migration does not run again.
            editor.clear();
            editor.commit();
        }
    }

    public static boolean validURL(String url) {
        return url != null && url.length() > 0 && url.contains("://");
    }

    public static boolean valid(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Immutable result of getRealDeviceSizeInPixels.
     */
    public static final class ScreenInfo {
        public ScreenInfo(int _screenWidth, int _screenHeight, boolean _landscape) {
            mScreenHeight = _screenHeight;
            mScreenWidth = _screenWidth;
            mLandscape = _landscape;
        }

        public final int mScreenHeight;
        public final int mScreenWidth;
        public final boolean mLandscape;
    }

    /**
     * Runs "wm size" until some output is read, logs each line split on newlines and colons, and
     * always returns null. A command that can't be run or says nothing is logged only.
     */
    public static Rect getSize()
    {
        Process process = null;
        InputStream inputStream = null;
        // Starting with an empty array keeps the loop running until a read returns data; end of
        // stream or an exception leaves the loop through break.
        String[] s = new String[0];
        do
        {
            try
            {
                process = new java.lang.ProcessBuilder(new java.lang.String[] {
                        "wm", "size"
                }).start();
                inputStream = process.getInputStream();
                byte buffer[] = new byte[1024];
                if (inputStream.read(buffer) == -1)
                    break;
                // The whole 1024-byte buffer is decoded, so unused trailing zero bytes end up in
                // the last piece; splitting on newline or colon turns "a: b" into "a" and " b".
                s = (new String(buffer)).split("\n|:");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                break;
            }
        }
        while (s.length <= 0);

        for (int i = 0; i < s.length; i++) {
            Log(TAG, s[i]);
        }
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return null;
    }



    /**
     * Starts from DisplayMetrics, which excludes system bars, then replaces the size with the raw
     * display size where the platform offers it; a failed reflective call keeps the previous
     * values.
     */
    public static ScreenInfo getRealDeviceSizeInPixels(Context _context) {
        int screenWidth = 0;
        boolean landscape = false;
        int screenHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                screenWidth = (Integer) Display.class.getMethod(
                        "getRawWidth").invoke(display);
                screenHeight = (Integer) Display.class.getMethod(
                        "getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class)
                        .invoke(display, realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            } catch (Exception ignored) {
            }

        // The resulting flag follows the pixel sizes: width greater than height gives true, width
        // less than height gives false, and only a square screen keeps the rotation-based value.
        if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
            landscape = true;
        }

        if (screenWidth > screenHeight) {
            landscape = true;
        }

        // E.g. 1920x1080 at ROTATION_90 ends true through the width check, while 1080x1920 at
        // ROTATION_0 starts true and is reset to false here.
        if (screenWidth < screenHeight && landscape) {
            landscape = false;
        }

        return new ScreenInfo(screenWidth, screenHeight, landscape);
    }

    /**
     * On Honeycomb and later plain execute runs tasks one at a time, so the thread-pool executor
     * is chosen to let tasks run in parallel; older versions already ran execute in parallel.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            asyncTask.execute(params);
        }
    }

    /**
     * Extracts "picture", "link" and "message" from a JSON string; "picture" is optional, but a
     * missing "link" or "message" throws into the text fallback below.
     */
    public static HashMap<String, String>  parseInJava(String msg) {
        HashMap<String, String> out = new HashMap<String, String>();

        try {
            JSONObject jsonMsg = new JSONObject(msg);

            try {

                String picture_url = jsonMsg.getString("picture");
                out.put("picture",  picture_url);
            }
            catch (JSONException e) {
                Log("not picture in json mes");
            }
            String post_url = jsonMsg.getString("link");
            out.put("link",  post_url);
            String mes = jsonMsg.getString("message");
            out.put("message", mes);

        } catch (Exception e) {
            e.printStackTrace();

            // Fallback for text that is not valid JSON or lacks a required key: strips the outer
            // braces and splits pairs on "\", \"" and key from value on "\" : \"", so { "message"
            // : "y" } yields message mapped to y.
            try {
                String str_ = msg.replace("{ \"", "");
                str_ = str_.replace("\" }", "");
                ArrayList<String> res = new ArrayList<String>();

                ArrayList<String> tmp_split = new ArrayList<String>();
                tmp_split.addAll(Arrays.asList(str_.split("\", \"")));
                for (int i = 0; i < tmp_split.size(); i++) {
                    res.addAll((Arrays.asList(tmp_split.get(i).split("\" : \""))));
                }

                // Pairs are taken two at a time; an odd count throws on the last get(i+1), which
                // is caught, keeping the pairs already added and any picture set before the
                // fallback.
                for (int i = 0; i < res.size(); i+=2) {
                    String val_ = res.get(i+1);

                    out.put(res.get(i), val_);
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }



        return out;

    }

    /**
     * Resolution order is cached value, last GPS fix, last network fix, reverse geocoding of that
     * fix, then SIM or network country; the first value found is cached under "data10".
     */
    public static String getCountry(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        String countryCodeValue = prefs.getString("data10", null);
        if (countryCodeValue == null || countryCodeValue.length() <= 0) {
            LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (locationManager != null) {
                Location location = null;
                try {
                    // Missing location permission raises a SecurityException, which is caught so
                    // the next source is tried.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                }
                if (location == null) {
                    try {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                    }
                }
                if (location != null) {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    try {
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            // The geocoder code is cached and returned as the geocoder gave it,
                            // while the SIM and network path lowercases its result.
                            countryCodeValue = addresses.get(0).getCountryCode();
                            if (countryCodeValue != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("data10", countryCodeValue);
                                editor.commit();
                                return countryCodeValue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            countryCodeValue = getCountryBasedOnSimCardOrNetwork(context);
            if (countryCodeValue != null && countryCodeValue.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("data10", countryCodeValue);
                editor.commit();
            } else {
                // Nothing is cached when every source fails, so the next call tries all sources
                // again.
                return "";
            }
        }
        return countryCodeValue;
    }

    /**
     * Prefers the SIM country and uses the network country only on non-CDMA phones; a value is
     * accepted only with exactly two characters and is then lowercased, otherwise null.
     */
    private static String getCountryBasedOnSimCardOrNetwork(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

            result = tm.getSimCountryIso();
            if (result != null && result.length()==2)
                return result.toLowerCase(Locale.US);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                result = tm.getNetworkCountryIso();
                if (result != null && result.length()==2)
                    return result.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the lowercased BSSID of the current Wi-Fi connection, or "" when Wi-Fi is off or any
     * step throws, including a null BSSID when no network is connected.
     */
    public static String getCurrentBSSID(Context context) {
        try{
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() == true)
            {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getBSSID().toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
