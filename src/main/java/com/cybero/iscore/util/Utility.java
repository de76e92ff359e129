/*
 * Provides static helpers and background tasks for a baseball scorekeeping app: screen-size
 * checks, a persistent device id, lenient typed lookups in maps, query-string and URL encoding,
 * blocking HTTP form posts, an in-memory object registry, and zip and MD5 helpers. The nested
 * AsyncTask classes do network, import and stats-archive work in doInBackground and report to
 * small listener interfaces on the UI thread, echoing a caller-supplied callbackCode. The roster
 * tasks parse tab-separated server text, write leagues, teams and players, and rewrite each
 * player's baseline stats through updateMLBPlayerStats inside the same database transaction, then
 * clear DataAccess caches. The device id is cached in a static field, mirrored to shared
 * preferences and to a file on external storage, and is sent as the guid with database export and
 * import requests.
 */
package com.cybero.iscore.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.cybero.iscore.AppDelegate;
import com.cybero.iscore.Baseball;
import com.cybero.iscore.DataAccess;
import com.cybero.iscore.Database;
import com.cybero.iscore.MyApp;
import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.data.LeagueRecord;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamGameRecord;
import com.cybero.iscore.data.TeamRecord;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class Utility {

	/**
	 * Number of characters in a generated device id; generatePassword also uses it as the
	 * builder's initial capacity.
	 */
	private static int DEVICEID_LENGTH = 48;
	/**
	 * Shared-preferences key that getDeviceId reads and writes the id under.
	 */
	private static String KEY_DEVICE_ID = "Key.Device.Id";
	/**
	 * Download endpoint for ImportDatabaseTask, which appends the device id as guid and p=none.
	 */
	private static final String URL_GET_DB = "http://data.scorekeeper.example/get_db.php";
	private static final String URL_PUT_DB = "http://data.scorekeeper.example/upload_db.php";
	/**
	 * Process-wide cache of the device id; once it is non-null, getDeviceId returns it without
	 * reading preferences or storage again.
	 */
	private static String m_deviceId;

    /**
     * Converts the display's pixel width and height to dp by dividing by density, then returns the
     * smaller value. Example: 1080x1920 pixels at density 3.0 gives 360x640 dp, so 360.
     */
    public static float getSmallestScreenWidthDp() {    	
    	float density = getContext().getResources().getDisplayMetrics().density;
    	int width = getContext().getResources().getDisplayMetrics().widthPixels;
    	int height = getContext().getResources().getDisplayMetrics().heightPixels;
    	float dpWidth = width / density;
    	float dpHeight = height / density;
    	float dpSmallestWidth =  dpWidth < dpHeight ? dpWidth : dpHeight;

    	return dpSmallestWidth;
    }

    /**
     * True only when three tests pass: the smallest width is at least 600 dp, the UI-mode
     * preference is not "SMALL" (a missing preference reads "UNKNOWN" and does not force small),
     * and the configuration's screen-size class is large or xlarge. Any exception while reading
     * the configuration leaves the result false.
     */
    public static boolean isTablet() {
    	
    	float sm = getSmallestScreenWidthDp();
    	boolean isTablet = false;
    	
    	if (sm < 600) {
    		isTablet = false;
    	} else {
    		String uiTypeMode = PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).getString(AppDelegate.KEY_UIMODE_TOGGLE, "UNKNOWN");
    		if (uiTypeMode.equalsIgnoreCase("SMALL")) {
    			isTablet = false;
    		} else {
    			try {
    				// These numbers are the platform values of
    				// Configuration.SCREENLAYOUT_SIZE_XLARGE and SCREENLAYOUT_SIZE_LARGE, compared
    				// against the masked screenLayout.
    				int xlarge_screen = 4;
    				int large_screen = 3;
    				if ( ((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == xlarge_screen)
    						||
    						((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == large_screen))
    				{
    					isTablet = true;
    				}
    			} catch (Exception e) {
    			}
    		}
    	}
    	return isTablet;
    }
    
    /**
     * Every helper here that needs a Context gets it through this method, which returns
     * MyApp.getContext().
     */
    public static Context getContext() {
    	return MyApp.getContext();
    }
    
    /**
     * Builds a 10-character id from the first 7 and last 3 characters of the device id; a
     * 48-character id "abcdefg…xyz" gives "abcdefgxyz". An id shorter than 7 characters makes
     * substring throw, and the placeholder of ten dashes is returned instead.
     */
    public static String getCustomerId() {
    	try {
    		String devId = getDeviceId();
    		return devId.substring(0, 7) + devId.substring(devId.length()-3);
    	} catch (Exception e) {
    		return "----------";
    	}
    }
    
    public static String generatePassword(int passwordLength) {
        // Create a string buffer to put valid password characters into
        final String s_validPasswordCharacters = "abcdefhkmnrstuvwxyz23456789";
    	// Each character is chosen on its own and evenly from the 27-character set above, using
    	// SecureRandom. A zero or negative length gives an empty string.
    	Random rng = new SecureRandom();
        StringBuilder password = new StringBuilder(DEVICEID_LENGTH);
        int count = 0;
        while (count < passwordLength) {
            // Pick a random character from valid characters
            char c = s_validPasswordCharacters.charAt(rng.nextInt(s_validPasswordCharacters.length()));
            // Add to our password
            password.append(c);
            count++;
        }
        return password.toString();
    }
    
    /**
     * A device id is simply a DEVICEID_LENGTH-character password from the same character set.
     */
    private static String generateDeviceId() {
    	return generatePassword(DEVICEID_LENGTH);
    }
    
    /**
     * Writes m_deviceId to iScore/backup.id on external storage, but only when that file does not
     * exist yet, so an existing backup is never overwritten. m_deviceId must already be set.
     * Failures in creating the directory or writing are swallowed inside; the outer catch only
     * logs.
     */
    private static void storeDeviceId() {
    	try {
	    	File sdCard = Environment.getExternalStorageDirectory();
	        File file = new File(sdCard,"iScore/backup.id");
	        
	        if (file.exists()) {
	        	return;
	        }
	        
	        try {
	        	// The result of mkdirs is ignored; if the directory cannot be made, the write
	        	// below fails and that failure is swallowed.
	        	file.getParentFile().mkdirs();
	        } catch (Exception e) {
	        	
	        }
	        
	        try {
		        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
		        outputStreamWriter.write(m_deviceId);
		        outputStreamWriter.close();        
	        } catch (Exception e) {
	        	
	        }
    	} catch (Exception e) {
    		Log.w("Utility", "Utility.storeDeviceId() exception: " + e.getMessage());
    		
    	}
    }
	
	/**
	 * Looks for the id in order: the static cache, then the preference, then the first line of the
	 * backup file, and generates a new one only if all of these come up empty. A preference hit
	 * also makes sure the backup file exists. The file and generation paths finish by writing the
	 * id to preferences with commit(), so the next process start returns it from the preference
	 * path.
	 */
	public static String getDeviceId() {
		if (m_deviceId != null) {
			return m_deviceId;
		}
		
		m_deviceId = getPreference(KEY_DEVICE_ID, "");
		
		// Only preference values longer than 10 characters are accepted here. The empty default,
		// or a shorter value, falls through to the backup file; a short non-empty value is kept if
		// the file does not replace it, because the generation check below only catches empty
		// values.
		if (m_deviceId != null && m_deviceId.length() > 10) {
			storeDeviceId();
			return m_deviceId;
		}
		
		File sdCard = Environment.getExternalStorageDirectory();
        File file = new File(sdCard,"iScore/backup.id");
		// The backup file lives on external storage outside the app's preferences, so its id is
		// read back when the preference is missing.
		if (file.exists()) {
        	try {
        		FileInputStream fis = new FileInputStream(file);
        		InputStreamReader isr = new InputStreamReader(fis);
        		BufferedReader reader = new BufferedReader(isr);
    	        String line = reader.readLine();
    	        // An empty file gives null from readLine and leaves the current value alone. An
    	        // empty first line gives "", which then leads to generation below.
    	        if (line != null) {
    	        	m_deviceId = line;
    	        }
    	        fis.close();
        	} catch (Exception e) {
        		
        	}
        }
		
		// Generation runs only when no source produced a non-empty value. storeDeviceId then
		// writes the new id only if no backup file exists.
		if (m_deviceId == null || m_deviceId.length() < 1) {
			m_deviceId = generateDeviceId();
			storeDeviceId();
		}
		
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			editor.putString(KEY_DEVICE_ID, m_deviceId);
			editor.commit();
		} catch (Exception e) {
			Log.w("Utility", "Utility.getDeviceID() exception: " + e.getMessage());
		}
		
		return m_deviceId;
	}
	
	/**
	 * Returns two tab-separated descriptions, each starting with "android". "screen" holds
	 * density, pixel width and height, dp width and height, smallest dp width, the UI-mode
	 * preference and the size class. "detail" holds the Build fields, the kernel version, the SDK
	 * level and the keyboard flag. ExportDatabaseTask passes this map to its upload.
	 */
	public static HashMap<String, String> getDeviceAttributes() {
    	HashMap<String, String> attribs = new HashMap<String, String>();
    	
    	String uiTypeMode = PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).getString(AppDelegate.KEY_UIMODE_TOGGLE, "UNKNOWN");
    	
    	float density = getContext().getResources().getDisplayMetrics().density;
    	int width = getContext().getResources().getDisplayMetrics().widthPixels;
    	int height = getContext().getResources().getDisplayMetrics().heightPixels;
    	float dpWidth = width / density;
    	float dpHeight = height / density;
    	
    	float dpSmallestWidth =  dpWidth < dpHeight ? dpWidth : dpHeight;
    	
    	// sizer first holds the numeric size class, then becomes "XL" or "L" for xlarge or large;
    	// any other class becomes "SIZE-" plus the number, e.g. the normal class 2 gives "SIZE-2".
    	String sizer = "" + (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    	sizer = ((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
    			? "XL"
    			:	(
    				((getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
    				?
    				"L"
    				:
    				"SIZE-" + sizer
    				);
    	// Configuration.keyboard value 1 is KEYBOARD_NOKEYS; every other value, including
    	// undefined (0), is reported as "keyboard".
    	boolean isHardwareKeyboard = getContext().getResources().getConfiguration().keyboard != 1;
		attribs.put("screen", "android" + "\t" + density + "\t" + width + "\t" + height + "\t" + dpWidth + "\t" + dpHeight + "\t" + dpSmallestWidth + "\t" + uiTypeMode + "\t" + sizer);
	    attribs.put("detail","android" + "\t" + 
	    		android.os.Build.MANUFACTURER + "\t" + android.os.Build.BRAND+ "\t" + android.os.Build.PRODUCT + "\t" + android.os.Build.MODEL + "\t" + 
	    		android.os.Build.DEVICE + "\t" + android.os.Build.VERSION.RELEASE +"\t" + System.getProperty("os.version") + "\t" + android.os.Build.VERSION.INCREMENTAL + "\t" + 
    			android.os.Build.VERSION.SDK_INT + "\t" + (isHardwareKeyboard ? "keyboard" : "no"));
		
    	
    	return attribs;
	}
	
	/**
	 * Replaces the player's baseline row in stat_summary, whose game_guid is 'BASE', with season
	 * totals from one roster line. stats[9] and stats[10] are the batting and pitching maps in the
	 * "{k=v, k=v}" form read by hashStringToDictionary. The DELETE first means repeated syncs
	 * replace the baseline instead of adding another row. It runs on the caller's Database, so it
	 * takes part in the caller's transaction. An array with fewer than 11 entries throws to the
	 * caller.
	 */
	public static void updateMLBPlayerStats(Database db, String playerGuid, String[] stats) {
		
		// stats_dt is stored as seconds since the epoch, keeping milliseconds as the fraction.
		Calendar cal = Calendar.getInstance();

		String[] sparms = {playerGuid};
		db.executeUpdateWithParams("DELETE FROM stat_summary WHERE player_game_guid = ? AND game_guid = 'BASE'", sparms);
		
		HashMap<String, String> attrBat = hashStringToDictionary(stats[9]);
		HashMap<String, String> attrPitch = hashStringToDictionary(stats[10]);
		
		
        int doubles = Utility.getHashInt(attrBat, "_2B");
        int triples = Utility.getHashInt(attrBat, "_3B");
        int homers = Utility.getHashInt(attrBat, "HR");
        // Singles are derived as hits minus extra-base hits; e.g. H=150, _2B=30, _3B=2, HR=25
        // gives 93. getHashInt tries each key as given, then in upper case.
        int singles = Utility.getHashInt(attrBat, "H") - (doubles + triples + homers);
		
		// Values are appended strictly in the column order of the INSERT below. There are 46
		// columns and 46 placeholders, so adding, removing or moving a value means changing the
		// column list and the placeholders in step.
		ArrayList<Object> parms = new ArrayList<Object>();
		parms.add(playerGuid);
		parms.add("BASE");
		parms.add((double)(cal.getTimeInMillis()) / 1000.0);
		
		parms.add(Utility.getHashInt(attrBat, "PA"));
		parms.add(Utility.getHashInt(attrBat,"ABNEW"));
		parms.add(Utility.getHashInt(attrBat,"R"));
		parms.add(0);// bunt singles
		parms.add(singles);
		parms.add(doubles);
		parms.add(triples);
		parms.add(homers);
		
		parms.add(Utility.getHashInt(attrBat,"RBI"));
		parms.add(0); // K looking (not tracked stat)
		parms.add(Utility.getHashInt(attrBat, "SO")); // K swinging
		parms.add(Utility.getHashInt(attrBat, "BB"));
		parms.add(0); // HPB (not tracked stat)
		parms.add(Utility.getHashInt(attrBat, "SB"));
		parms.add(0); // SCB (not tracked stat)
		parms.add(0); // SF (not tracked stat)
		parms.add(0); // LOB
		
		// innings pitched come as "whole.outs", e.g. "5.2"
		String ipString = attrPitch.get("IP");
		// Whole innings: "5.2" parses to 5.2, rounds to 5 and gives 15 outs. A missing IP makes
		// parseDouble throw; the throw is caught and the value stays at 0 outs.
		int outs = 0;
		try {
			outs = (int)Math.round(Double.parseDouble(ipString)) * 3;
		} catch (Exception e) {
			
		}
		try {
			// Adds the out digit only when the second-to-last character is a dot: "5.2" becomes 15
			// + 2 = 17 outs, while "7" (too short, subSequence throws and is caught) or "12" add
			// nothing.
			if (((ipString.subSequence(ipString.length() - 2, ipString.length() - 1)).equals("."))) {
				if (((ipString.subSequence(ipString.length() - 1, ipString.length())).equals("1"))) {
					outs += 1;
				} else if (((ipString.subSequence(ipString.length() - 1, ipString.length())).equals("2"))) {
					outs += 2;						
				}
			}
		} catch (Exception e) {
			
		}
		// pit_ip is stored as decimal innings (17 outs gives 5.667), while pit_outs keeps the
		// exact 17.
		double dinnings = (double)outs / 3.0;
		
		parms.add(dinnings);
		parms.add(Utility.getHashInt(attrPitch,"BF"));
		parms.add(0);
		parms.add(0);
		parms.add(Utility.getHashInt(attrPitch,"R"));
		parms.add(Utility.getHashInt(attrPitch,"ER"));
		parms.add(outs);
		parms.add(Utility.getHashInt(attrPitch,"SO"));
		parms.add(Utility.getHashInt(attrPitch,"BB"));
		parms.add(0);
		parms.add(Utility.getHashInt(attrPitch,"H"));
		parms.add(0);
		parms.add(0);
		parms.add(0);
		parms.add(Utility.getHashInt(attrPitch,"HR"));
		parms.add(Utility.getHashInt(attrPitch,"W"));
		parms.add(Utility.getHashInt(attrPitch,"L"));
		parms.add(Utility.getHashInt(attrPitch,"SV"));
		parms.add(0);
		parms.add(0);
		parms.add(0);
		parms.add(0);
		parms.add(0);
		parms.add(0);
		// Errors from the batting map go to fld_field_errors; every other fielding column is
		// written as zero.
		parms.add(Utility.getHashInt(attrBat,"E"));
		
		parms.add(0);


		String query = "INSERT INTO stat_summary ( player_game_guid,game_guid, stats_dt, bat_pa, bat_ab, bat_runs, bat_bunt_singles, bat_1b, bat_2b, bat_3b, bat_hr, bat_rbi, bat_ko_looking, bat_ko_swinging, bat_bb, bat_hbp, bat_sb, bat_scb, bat_sf, bat_lob, pit_ip, pit_bf, pit_balls, pit_strikes, pit_runs, pit_er, pit_outs, pit_strikeouts, pit_walks, pit_int_walks, pit_hits, pit_hit_batters, pit_balks, pit_wild_pitch, pit_homeruns, pit_win, pit_loss, pit_save, fld_started, fld_outs_played, fld_putouts, fld_assists, fld_double_plays, fld_throw_errors, fld_field_errors, fld_steals_allowed )  VALUES (  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ? ) ";

		db.executeUpdateWithParams(query, parms);
	}
	
    /**
     * Returns 32 random hex digits with a dash before digits 8, 12, 16 and 20, giving an
     * 8-4-4-4-12 layout of 36 characters. It is used for storeObject keys and for new team_player
     * rows.
     */
    public static String generateGUID() {
        StringBuffer buffer = new StringBuffer(128);
        for (int i = 0; i < 32; i++) {
            if (i == 8 || i == 12 || i == 16 || i == 20) {
                buffer.append("-");
            }
            // Math.random()*16 lies in [0,16), so the long cast gives 0..15 and a single hex
            // digit.
            buffer.append(Long.toHexString(((long) (Math.random() * 16.0)) % 16));
        }
        return buffer.toString();
    }
	

	public static int getHashInt(Hashtable hash, String key) {
		return getHashInt(hash, key, 0);
	}
	
	/**
	 * Tries the exact key first and the upper-case key only when the exact one is absent. A value
	 * that is present but not numeric returns nullval without trying upper case. Values are cast
	 * to String, and in this Hashtable overload a cast failure or a null table is not caught.
	 */
	public static int getHashInt(Hashtable hash, String key, int nullval) {
		String val = (String)(hash.get(key));
		if (val != null) {
			try {
				return Integer.parseInt(val.trim());
			} catch (Exception e) {
				return nullval;
			}
		}
		// try the caps version
		val = (String)(hash.get(key.toUpperCase()));
		if (val != null) {
			try {
				return Integer.parseInt(val.trim());
			} catch (Exception e) {
				return nullval;
			}
		} else {
			return nullval;
		}
		
	}	
	
	public static int getHashInt(HashMap hash, String key) {
		return getHashInt(hash, key, 0);
	}
	
	/**
	 * Same lookup order as the Hashtable version, but everything sits in one try, so a null map, a
	 * non-String value or unparsable text all give nullval. Example: {"cnt"="3"} gives 3; {"SO"="
	 * 7 "} looked up as "so" gives 7 after trimming.
	 */
	public static int getHashInt(HashMap hash, String key, int nullval) {
		try {
			String val = (String)(hash.get(key));
			if (val != null) {
				try {
					return Integer.parseInt(val.trim());
				} catch (Exception e) {
					return nullval;
				}
			}
			// try the caps version
			val = (String)(hash.get(key.toUpperCase()));
			if (val != null) {
				return Integer.parseInt(val.trim());
			} else {
				return nullval;
			}
		} catch (Exception e) {
			return nullval;
		}
	}	
	
	public static double getHashDouble(HashMap hash, String key) {
		return getHashDouble(hash, key, 0.0);
	}
	
	/**
	 * Double version of the lenient lookup; trimmed text is parsed, a bad value gives nullval, and
	 * a non-String value's cast failure is not caught here.
	 */
	public static double getHashDouble(HashMap hash, String key, double nullval) {
		String val = (String)(hash.get(key));
		if (val != null) {
			try {
				return Double.parseDouble(val.trim());
			} catch (Exception e) {
				return nullval;
			}
		}
		// try the caps version
		val = (String)(hash.get(key.toUpperCase()));
		if (val != null) {
			try {
				return Double.parseDouble(val.trim());
			} catch (Exception e) {
				return nullval;
			}
		} else {
			return nullval;
		}
		
	}	
	
	/**
	 * A null table gives nullval. Found values are trimmed, and the upper-case key is tried only
	 * when the exact key is missing.
	 */
	public static String getHashString(Hashtable hash, String key, String nullval) {
		if (hash == null) {
			return nullval;
		}
		
		String val = (String)(hash.get(key));
		if (val != null) {
			return val.trim();
		}
		// try caps version
		val = (String)(hash.get(key.toUpperCase()));
		if (val != null) {
			return val.trim();
		} else {
			return nullval;
		}
		
	}
	
	public static String getHashString(Hashtable hash, String key) {
		return getHashString(hash, key, "");
	}
	
	/**
	 * Unlike the Hashtable version, a non-String value under the exact key is turned into text
	 * with toString, so a numeric database column such as Long 42 comes back as "42". The
	 * upper-case fallback still casts to String, and any exception gives nullval.
	 */
	public static String getHashString(HashMap hash, String key, String nullval) {
		try {
			boolean isString = false;
			String val;
			if (hash.get(key) == null) {
				val = null;
			} else {
				isString = hash.get(key).getClass().getName().equals("java.lang.String");
				if (isString) {
					val = (String)(hash.get(key));
				} else {
					val = hash.get(key).toString();
				}
			}
			if (val != null) {
				return val.trim();
			}
			// try the caps version
			val = (String)(hash.get(key.toUpperCase()));
			if (val != null) {
				return val.trim();
			} else {
				return nullval;
			}
		} catch (Exception e) {
			return nullval;
		}
		
	}	
	
	public static String getHashString(HashMap hash, String key) {
		return getHashString(hash, key, "");
	}
	
	/**
	 * Accepts a java.util.Date as is, or a String of seconds since the epoch, where fractions are
	 * allowed ("1.5" becomes 1500 ms). Other types, missing keys, empty strings and parse failures
	 * give null. The String branch reads the text again through getHashString, which also tries
	 * the upper-case key.
	 */
	public static Calendar getHashCalendar(Hashtable hash, String key) {
		Calendar cal = Calendar.getInstance();
		try {
			Object obj = hash.get(key);
			if (obj == null) {
				obj = hash.get(key.toUpperCase());
			}
			
			if (obj != null) {
				String classname;
				classname = obj.getClass().getName();
				if (classname.equals("java.util.Date")) {
					java.util.Date val = (java.util.Date)obj;
					if (val == null) {
						return null;
					}
					cal.setTime(val);
					return cal;
				} else if (classname.equals("java.lang.String")) {
					String val = getHashString(hash, key);
					// the string holds seconds since the epoch
					if (val != null && val.length() > 0) {
						cal.setTimeInMillis(Double.valueOf(new Double(val) * 1000.0).longValue());
					} else {
						return null;
					}
					return cal;
				}
			}
		} catch (Exception e) {
			return null; 
		}
		return null;
	}
	
	/**
	 * Same as the Hashtable version, and it also accepts a java.lang.Long counted in seconds,
	 * multiplied by 1000 for the Calendar. Each call returns a new Calendar in the default time
	 * zone.
	 */
	public static Calendar getHashCalendar(HashMap hash, String key) {
		Calendar cal = Calendar.getInstance();
		try {
			Object obj = hash.get(key);
			if (obj == null) {
				obj = hash.get(key.toUpperCase());
			}
			
			if (obj != null) {
				String classname;
				classname = obj.getClass().getName();
				if (classname.equals("java.util.Date")) {
					java.util.Date val = (java.util.Date)obj;
					if (val == null) {
						return null;
					}
					cal.setTime(val);
					return cal;
				} else if (classname.equals("java.lang.Long")) {
					cal.setTimeInMillis((Long)(hash.get(key)) * 1000);
					return cal;
				} else if (classname.equals("java.lang.String")) {
					String val = getHashString(hash, key);
					if (val != null && val.length() > 0) {
						cal.setTimeInMillis(Double.valueOf(new Double(val) * 1000.0).longValue());
					} else {
						return null;
					}
					return cal;
				}
			}
		} catch (Exception e) {
			return null; 
		}
		return null;
	}
	
	/**
	 * Uses the one-argument URLEncoder.encode, which uses the platform default charset. With
	 * doubleEncodeSpace, the "+" that encodes a space becomes "%20"; real plus signs were already
	 * encoded as "%2B", so only spaces change: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc". A null
	 * input is caught, prints a warning and gives "".
	 */
	public static String escape(String s, boolean doubleEncodeSpace) {
		try {
			String res = URLEncoder.encode(s);
			if (doubleEncodeSpace) {
				return res.replaceAll("\\+", "%20");
			} else {
				return res;
			}
		} catch (Exception e) {
			System.out.println("[Warning] " + e.toString());
			return "";
		}
	}
		
	public static String escape(String s) {
		return escape(s, false);
	}
	
	/**
	 * Reads a String from the default shared preferences. Any exception, such as a non-String
	 * value stored under the key, gives defValue.
	 */
	public static String getPreference(String key, String defValue) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * Maps generated GUID keys to objects, so code can pass a string key around and fetch the
	 * object later. It is a plain, unsynchronized HashMap, and entries stay until
	 * removeStoredObject is called.
	 */
	private static  HashMap<String, Object> m_storedObjects = new HashMap<String, Object>();
	/**
	 * Every call makes a new key, so storing the same object twice gives two entries.
	 */
	public static String storeObject(Object obj) {
		String key = generateGUID();
		m_storedObjects.put(key, obj);
		return key;
	}
	
	/**
	 * Returns null for an unknown key and leaves the entry in place.
	 */
	public static Object getStoredObject(String guid) {
		Object out = m_storedObjects.get(guid);
		return (out);
	}
	
	/**
	 * Returns the entry and drops it; an unknown key gives null.
	 */
	public static Object removeStoredObject(String guid) {
		Object out = m_storedObjects.get(guid);
		m_storedObjects.remove(guid);
		return (out);
	}
	
	/**
	 * Splits on "&" and then "=" with no URL decoding. Pieces without a value are dropped, because
	 * split discards trailing empty strings, so "a=" gives one part. A value holding "=" is cut
	 * there ("k=a=b" stores "a"), and a later duplicate key overwrites an earlier one.
	 */
	public static HashMap<String, String> queryStringToHashmap(String query) {
		HashMap<String, String> hash = new HashMap<String, String>();
		String[] names = query.split("&");
		String[] p;
		String key, value;
		for (int i=0; i<names.length; i++) {
			p = names[i].split("=");
			if (p.length >= 2) {
				key = p[0];
				value = p[1];
				hash.put(key, value);
			}
		}
		return hash;
	}
	
   /**
    * Default form strips every newline from the response, so multi-line replies are joined into
    * one line.
    */
   public static String postData(String dest_url, List<NameValuePair> nvps) throws Exception {
	   return postData(dest_url, nvps, true);
   }
   
   /**
    * Sends a blocking form-encoded POST with UTF-8 parameters through Apache HttpClient and
    * returns the body as text; every caller here runs it from doInBackground. The sync tasks pass
    * truncateReturn=false because they split the reply on "\n". A SocketException is rethrown as a
    * plain Exception saying the server could not be reached; other exceptions pass through
    * unchanged.
    */
   public static String postData(String dest_url, List<NameValuePair> nvps, boolean truncateReturn) throws Exception {
	   try {
		   System.out.println(dest_url);
		   HttpClient httpclient = new DefaultHttpClient();
		   HttpPost httppost = new HttpPost(dest_url);
		   httppost.addHeader("Content-Type","application/x-www-form-urlencoded");
		   httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		   HttpResponse response = httpclient.execute(httppost);
	       HttpEntity resEntity = response.getEntity();
	       if (resEntity != null) {
	    	   String out = convertStreamToString(resEntity.getContent());
	    	   // With truncation, a reply of "OK\n" is returned as "OK"; a response with no entity
	    	   // gives "".
	    	   return truncateReturn ? out.replace("\n", "") : out;
	       } else {
	    	   return "";
	       }
	   } catch (SocketException e) {
		   throw new Exception("Exception connecting to server");
	   } catch (Exception e) {
		   throw e;
	   }
   }
   
   /**
    * Decodes as ISO-8859-1, so each byte becomes exactly one char and UTF-8 multi-byte text shows
    * up as several characters. readLine removes "\r\n" or "\n", and each line, including the last,
    * then gets a single "\n", even if the stream had no final newline. The input stream is closed;
    * an empty stream gives "".
    */
   public static String convertStreamToString(InputStream is) throws Exception {
       BufferedReader reader = null;  
       reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));   
       StringBuilder sb = new StringBuilder();  
       String line = null;  
       while ((line = reader.readLine()) != null) {  
           sb.append(line + "\n");  
       }  
       is.close();  
       return sb.toString();  
   }
   
   public static void log(String msg) {
	   Log.d("Utility", msg);
   }
   
   /**
    * Posts the toast to the activity's UI thread, so it can be called from background threads; the
    * toast uses the application context.
    */
   public static void showToastMessage(Activity activity, final String msg) {
	   activity.runOnUiThread(new Runnable() {
		   @Override
		   public void run() {
			   Toast.makeText(Utility.getContext(), msg, Toast.LENGTH_LONG).show();
		   }
	   });
   }
   
   
   /**
    * Fire-and-forget POST: parms[0] is the URL String and parms[1] an ArrayList of NameValuePair.
    * Errors are printed, and the result is always true.
    */
   public static class PostDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
	   
	    protected Boolean doInBackground(Object... parms) {
	       String dest_url = (String)parms[0];
	       ArrayList<NameValuePair> nvps = (ArrayList<NameValuePair>)parms[1];
	       try {
	    	   postData(dest_url, nvps);
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	       }
	       return true;
	    }
	}
   
   /**
    * Gets the status text, the callbackCode, the lineup records matched in the sync, and whether
    * the pitcher bats.
    */
   public static interface SyncMLBListener {
	   	public void updateMLBComplete(String status, int callbackCode, ArrayList<PlayerGameRecord> recs, boolean pitcherBats);
    }

   /**
    * Run with "HOME" (any case) to sync the current game's home team, or anything else for the
    * visitor. In the background it downloads the lineup and roster, updates the database and
    * lineup, and matches names; onPostExecute then hands the result to the listener. A status
    * starting with "FAILED:" marks an error; otherwise it is a newline-separated summary.
    */
   public static class SyncMLBAsync extends AsyncTask<Object, Integer, String> {
	   
	    SyncMLBListener caller = null;
	    /**
	     * Set on the background thread in doSyncMLB and read in onPostExecute. It is not rebuilt
	     * when the sync fails before the matching loop.
	     */
	    ArrayList<PlayerGameRecord> m_syncLineup = null;
	    boolean m_pitcherBats = false;
	    int callbackCode;
	    
	    public SyncMLBAsync(SyncMLBListener caller, int callbackCode) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    }
	    
	    public void setListener(SyncMLBListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       Boolean isHome = ((String)parms[0]).equalsIgnoreCase("HOME");
	       
	       String response = "";
	       try {
	    	   response = doSyncMLB(isHome);
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	       }
	       
	       return response;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }

	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		caller.updateMLBComplete(success, callbackCode, m_syncLineup, m_pitcherBats);
	    	}
	    	
	    	
	    }
	    
		/**
		 * The reply is split on "=====\n": the first part holds lineup lines of the form "First
		 * Last<TAB>POS", the second the roster rows. The roster is applied first, because the
		 * matching loop below searches team.getLineup(), which addMissingPlayersFromSync extends
		 * with new players.
		 */
		protected String doSyncMLB(boolean isHome) {
			
			TeamGameRecord team = DataAccess.getCurrentGame().homeTeam;
			// The first assignment to team is replaced below by the team chosen through isHome.
			String team_guid = isHome ? DataAccess.getCurrentGame().homeTeam.teamGuid
					: DataAccess.getCurrentGame().visitorTeam.teamGuid;
			team = isHome ? DataAccess.getCurrentGame().homeTeam
					: DataAccess.getCurrentGame().visitorTeam;
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    nvps.add(new BasicNameValuePair("t", team_guid));
		    nvps.add(new BasicNameValuePair("roster", "1"));
		    String response = "";
		    String URL = "http://data.scorekeeper.example/mlb/lineup.php";
		    try {
		    	response = postData(URL, nvps, false);
		    } catch (Exception e) {
		    	System.out.println(e.toString());
		    	 return "FAILED: Could not contact server";
		    }
		    
		    
		    String[] chunks = response.split("=====\n");
		    // Without the separator, the whole reply is returned as failure text; any parts after
		    // the second are ignored.
		    if (chunks.length < 2) {
		    	
		    	return "FAILED: " + response;
		    }
		    String[] missing = chunks[1].split("\n");
		    if (!addMissingPlayersFromSync(missing, team)) {
		    	return "FAILED: Could not update the roster. Please try again.";
		    }
		    
		    chunks = chunks[0].split("\n");
		    StringBuffer msg = new StringBuffer(1024);
		    boolean found;
		    PlayerGameRecord rec;
		    String lineupName;
		    // m_pitcherBats stays true unless the line at index 9 matches a player. The index
		    // counts raw lines, including lines skipped as short or malformed.
		    m_pitcherBats = true; 	// assume yes
		    m_syncLineup = new ArrayList<PlayerGameRecord>();
		    ArrayList<String> m_syncLineupPositions = new ArrayList<String>();
		    
		    for (int i=0; i<chunks.length;i++) {
		    	// Lines shorter than 5 characters, such as a blank trailing line, are skipped but
		    	// still take an index.
		    	if (chunks[i].length() < 5) {
		    		continue;
		    	}
		    	
		    	String[] fields = chunks[i].split("\t");
		    	// "First Last<TAB>POS"
		    	if (fields.length < 2) {
		    		continue;
		    	}
		    	// Names are split on single spaces and only the first two words are used, so
		    	// "First Middle Last" is matched on the last name "Middle".
		    	String[] nameParts = fields[0].split(" ");
		    	if (nameParts.length < 2) {
		    		continue;
		    	}
		    	String pfirst = nameParts[0];
		    	String plast = nameParts[1];
		    	String ppos = fields[1];
		    	
		    	found = false;
		    	// Takes the first lineup record whose name contains the last-name text anywhere
		    	// and whose first character equals the first initial. Because the test is
		    	// containment, the last name "Ray" also matches a name containing "Murray".
		    	for (int j=0; j<team.getLineup().size(); j++) {
		    		rec = (PlayerGameRecord)team.getLineup().get(j);
		    		lineupName = rec.getPlayerName();
		    		int ix = lineupName.indexOf(plast);
		    		if (ix != -1) {
		    			// found the last name; only the first initials can be compared
		    			lineupName = rec.getPlayerName();
		    			String firstInitial = pfirst.substring(0, 1);
		    			String lineupInitial = lineupName.substring(0, 1);
		    			// check first initial
		    			if (firstInitial.equals(lineupInitial)) {
		    				if (i==9) {
		    					// pitcher
		    					msg.append("--------------\n");
		    					m_pitcherBats = false;
		    				} 
		    				msg.append(rec.getPlayerName());
		    				msg.append(",");
		    				msg.append(ppos);
		    				msg.append("\n");
		    				// The position is set on the lineup record itself, so the game's
		    				// lineup changes as well as the summary text.
		    				rec.setPlayerPosition(Baseball.getPositionFromString(ppos));
		    				m_syncLineup.add(rec);
		    				m_syncLineupPositions.add(ppos);
		    				found = true;
		    				break;
		    			}
		    		} 
		    	}
		    	// An unmatched line is echoed in the summary between "??" markers.
		    	if (!found) {
		    		msg.append("?? ");
		    		msg.append(chunks[i]);
		    		msg.append(" ??\n");
		    	}
		    	
		    }
		    
			return msg.toString();
		}

		/**
		 * Adds the players of the roster section to the database and the lineup.
		 * The first line holds the team with its league guids and league names,
		 * each following line one tab-separated player.
		 */
		protected boolean addMissingPlayersFromSync(String[] missing, TeamGameRecord team) {
			// The header row needs at least 5 tab fields: index 3 holds comma-separated league
			// guids and index 4 the matching names. A shorter header returns false before anything
			// is written.
			String[] g = missing[0].split("\t");
			if (g.length < 5) {
				return false;
			}
			String[] leagues = g[3].split(",");
			String[] leagueNames = g[4].split(",");
			// There must be at least as many league names as guids. Missing leagues are added
			// outside the transaction below, so they stay even if the player loop fails.
			for (int i=0; i<leagues.length; i++) {
				if (DataAccess.getDataAccess().getLeagueByGuid(leagues[i]) == null) {
					LeagueRecord lg = new LeagueRecord(leagues[i], leagueNames[i], 1);
					DataAccess.getDataAccess().addLeague(lg);
				}
			}
			
			String[] p1;
			
		    String playerGuid, first_nm, last_nm, throw_hand, bat_hand;
		    
		    Database db = new Database();
		    boolean ok = true;
		    // setTransactionSuccessful is reached only if the whole loop ends without an
		    // exception; endTransaction runs either way.
		    db.beginTransaction();
		    try {
				for (int i=1;i<missing.length; i++) {
					// Roster row fields: 0 player guid, 3 team number, 4 first name, 5 last name,
					// 6 bats, 7 throws, 8 position, 9 and 10 batting and pitching stats. A short
					// row or a non-numeric team number throws and fails the whole sync.
					p1 = missing[i].split("\t");
					playerGuid = p1[0];
					first_nm = p1[4];
					last_nm = p1[5];
					// Hand codes map "L" to "l", "R" to "r" and anything else to "b".
					throw_hand = p1[7].equals("L") ? "l" : (p1[7].equals("R") ? "r" : "b");
					bat_hand = p1[6].equals("L") ? "l" : (p1[6].equals("R") ? "r" : "b");
					String query = "SELECT count(*) as cnt FROM player WHERE guid=?";
					String[] parms = {};
					boolean u = false;
					HashMap<String, Object> res = db.getRecord(query, new String[]{playerGuid});
					// If getRecord returns null, the HashMap getHashInt catches the error and
					// gives 0, so the insert path is taken.
					if (getHashInt(res, "cnt") > 0) {
						// Exists, just update
						ArrayList<Object> parms2 = new ArrayList<Object>();
						parms2.add(first_nm);
						parms2.add(last_nm);
						parms2.add(throw_hand);
						parms2.add(bat_hand);
						parms2.add(playerGuid);
						
						query = "UPDATE player SET first_nm=?, last_nm=?, throws=?, bats=? WHERE guid=?";
						u = db.executeUpdateWithParams(query, parms2);
					} else {
						// 	does not exist, create it
						ArrayList<Object> parms2 = new ArrayList<Object>();
						parms2.add(playerGuid);
						parms2.add(first_nm);
						parms2.add(last_nm);
						parms2.add(throw_hand);
						parms2.add(bat_hand);
						
						query = "INSERT INTO player (guid, first_nm, last_nm, throws, bats) VALUES(?, ?, ?, ?, ?)";
						u = db.executeUpdateWithParams(query, parms2);
					}
					// A failed player write is only printed; the loop goes on to the next row.
					if (!u) {
						System.out.println("Error: failed to update PlayerRecord");
					}
					
					// A player_league row is inserted for each league on every sync without
					// checking for an existing one, and the results are ignored.
					for (int j=0; j<leagues.length; j++) {
						query = "INSERT INTO player_league (player_guid,league_guid) VALUES(?,?)";
						parms = new String[]{playerGuid,leagues[j]};
						u = db.executeUpdateWithParams(query, parms);
					}
					
					int teamPosition = Integer.parseInt(p1[3]);
					int playerPosition = Baseball.getPositionFromString(p1[8]);
					// Roster rows 1 through 9 are marked starters; later rows are bench players.
					boolean isStarter = i < 10;
					PlayerRecord pr = PlayerRecord.initWithGuid(playerGuid);
					if (pr != null) {
						team.addNewPlayerToLineup(pr, teamPosition, playerPosition, isStarter ? 1 : 0, true);
					}
					// The baseline stats are rewritten inside the same transaction as the player
					// rows.
					Utility.updateMLBPlayerStats(db, playerGuid, p1);
				}
				db.setTransactionSuccessful();
		    } catch (Exception e){
		    	System.out.println(e.toString());
		    	ok = false;
			} finally {
			    db.endTransaction();
			}
			// clearPlayers runs whether or not the transaction succeeded.
			DataAccess.getDataAccess().clearPlayers();
			return ok;
		}
   }
   
	/**
	 * Progress arrives as a whole percentage; an empty final status means every team was updated.
	 */
	public static interface UpdateMLBListener {
		   public void setProgressPercent(int percentComplete);
		   public void updateMLBComplete(String status, int callbackCode);
    }
	
   /**
    * Run with a String[] of team codes and a season String. Teams are processed one at a time,
    * each in its own transaction, and the task stops at the first team that fails, returning that
    * team's message.
    */
   public static class UpdateMLBAsync extends AsyncTask<Object, Integer, String> {
	   
	    UpdateMLBListener caller = null;
	    int callbackCode = 0;
	    
	    public UpdateMLBAsync(UpdateMLBListener caller, int callbackCode) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    	
	    }
	    
	    public void setListener(UpdateMLBListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       String[] team_list = (String[])parms[0];
	       String season = (String)parms[1];
	       String response = "";
	       try {
	    	   response = doUpdateMLBTeam(team_list, season);
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	       }
	       
	       return response;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	// Runs on the UI thread and passes each published percentage to the listener.
	    	int progress = values[0];
	    	if (this.caller != null) {
	    		caller.setProgressPercent(progress);
	    	}
	    }

	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		caller.updateMLBComplete(success, callbackCode);
	    	}
	    }
	    
	    /**
	     * For each team it downloads a tab file, upserts the leagues, the team and its players,
	     * syncs the team_player rows, and deletes players no longer listed.
	     */
	    protected String doUpdateMLBTeam(String[] team_list, String season) {
	    	for (int q = 0; q < team_list.length; q++ ) {
	    		
	    		int progress = 0;
	    		if (team_list.length > 0) {
	    			// Progress is published before each team: with 4 teams it reports 0, 25, 50,
	    			// 75, then 100 after the loop.
	    			progress = (q * 100) / team_list.length;
	    		}
	    		
	    		publishProgress(progress);
	    		
	    		String team_src = team_list[q];
	    		// A different random "nocache" value is sent with each request.
	    		String unique = "" + Math.round(Math.random() * 10000000);
	    		String username = "mlbUser"; 
	    		String password = "mlbPassword";
	 		    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	 		    nvps.add(new BasicNameValuePair("nocache", unique));
			    String response = "";
			    // Every occurrence of "hd" is removed from the season before it goes into the
			    // path.
			    String season2 = season.replaceAll("hd", "");
			    // The file path is <season>/active/<team>_team.tab under the data. subdomain of
			    // AppDelegate.SERVER_URL. The reply is read without truncation so its lines
			    // survive.
			    String URL = "https://" + username + ":" + password + "@" + "data." + AppDelegate.SERVER_URL + "/" + season2 + "/active/" + team_src + "_team.tab";
			    try {
			    	response = postData(URL, nvps, false);
			    } catch (Exception e) {
			    	Log.d("bcl", "Exception reading team: " + team_src + ": " + e.getMessage());
				    return "Could not read data for team " + team_src + ". Please try again. (Code=1)";
			    }	    
			    
			    // An empty reply gives a single empty first line, which fails the header check
			    // with Code=2.
			    String[] lines = response.split("\n");
			    // first line: team guid, team name, manager name, league guids, league names
			    String[] g = lines[0].split("\t");
				if (g.length < 5) {
				    return "Could not read data for team " + team_src + ". Please try again. (Code=2)";
				}
				// As in the roster sync, the league names must be at least as many as the guids,
				// and missing leagues are added before the team transaction starts.
				String[] leagues = g[3].split(",");
				String[] leagueNames = g[4].split(",");
				for (int i=0; i<leagues.length; i++) {
					if (DataAccess.getDataAccess().getLeagueByGuid(leagues[i]) == null) {
						LeagueRecord lg = new LeagueRecord(leagues[i], leagueNames[i], 1);
						DataAccess.getDataAccess().addLeague(lg);
					}
				}
				
				String teamGuid = g[0];
				String teamName = g[1];
				String managerName = g[2];
				String[] p1;
				
			    String playerGuid;
			    String first_nm, last_nm, throw_hand, bat_hand;
			    
			    //
				// Update this team, then sync its players with the new list; players no longer listed are removed.
				//
			    Database db = new Database();
			    try {
				    db.beginTransaction();
				    HashMap<String, Object> res = db.getRecord("SELECT count(*) as cnt FROM team WHERE guid=?", new String[]{teamGuid});
					// A null count record skips the team upsert; the league links and players are
					// still processed.
					if (res != null) {
						if (getHashInt(res, "cnt") > 0) {
							// Exists, just update
							String query = "UPDATE team SET manager_nm=? WHERE guid=?";
							db.executeUpdateWithParams(query, new String[]{managerName, teamGuid});
						} else {
							season.substring(3).equals("");
							String query = "INSERT INTO team (guid,team_nm,manager_nm) VALUES(?,?,?)";
							db.executeUpdateWithParams(query, new String[]{teamGuid,teamName,managerName});
						}
					}
					// team_league rows are inserted on every update without an existence check.
					for (int i=0; i<leagues.length; i++) {
						String query = "INSERT INTO team_league (team_guid,league_guid) VALUES(?,?)";
						db.executeUpdateWithParams(query, new String[]{teamGuid,leagues[i]});
					}
					
					// Remember current players so the ones no longer listed can be deleted
					HashMap<String, String> playersBegin = new HashMap<String, String>();
					ArrayList<HashMap<String,Object>> res2 = db.getRecords("SELECT player_guid FROM team_player WHERE team_guid=?", new String[]{teamGuid});
					for (int i=0; i<res2.size(); i++) {
						playersBegin.put(Utility.getHashString(res2.get(i), "player_guid"),"A");
					} 
					
					// have the team, adding players to it
				    Boolean u;
				    // Rows after the header use the same field layout as the roster rows in
				    // addMissingPlayersFromSync.
				    for (int i=1;i<lines.length; i++) {
				    	p1 = lines[i].split("\t");
				    	playerGuid = p1[0];
				    	first_nm = p1[4];
				    	last_nm = p1[5];
				    	throw_hand = p1[7].equals("L") ? "l" : (p1[7].equals("R") ? "r" : "b");
				    	bat_hand = p1[6].equals("L") ? "l" : (p1[6].equals("R") ? "r" : "b");
				    	res = db.getRecord("SELECT count(*) as cnt FROM player WHERE guid=?", new String[]{playerGuid});
						if (res != null) {
							if (getHashInt(res, "cnt") > 0) {
								// Exists, just update
								String query = "UPDATE player SET first_nm=?, last_nm=?, throws=?, bats=? WHERE guid=?";
								u = db.executeUpdateWithParams(query, new String[]{first_nm, last_nm, throw_hand, bat_hand, playerGuid});
							} else {
								// 	does not exist, create it
								String query = "INSERT INTO player (guid, first_nm, last_nm, throws, bats) VALUES(?, ?, ?, ?, ?)";
								u = db.executeUpdateWithParams(query, new String[]{playerGuid, first_nm, last_nm, throw_hand, bat_hand});
							}
						}
						for (int j=0; j<leagues.length; j++) {
							String query = "INSERT INTO player_league (player_guid,league_guid) VALUES(?,?)";
							u = db.executeUpdateWithParams(query, new String[]{playerGuid,leagues[j]});
						}
						
						
						// Unlike the roster sync, a non-numeric team number becomes 0 instead of
						// failing the team.
						int teamPosition;
						try {
							teamPosition = Integer.parseInt(p1[3]);
						} catch (Exception e) {
							teamPosition = 0;
						}
						int playerPosition = Baseball.getPositionFromString(p1[8]);
						// Rows 1 to 9 are starters, and batting_order stores the row index i.
						boolean isStarter = i < 10;
						String team_player_guid;
						// The existing row's guid is fetched together with the count, because the
						// update is keyed by that guid.
						String query = "SELECT count(*) as cnt, guid FROM team_player WHERE player_guid=? AND team_guid=?";
						res = db.getRecord(query, new String[]{playerGuid, teamGuid});
						if (res != null) {
							if (getHashInt(res, "cnt") > 0) {
								// Exists, just update
								team_player_guid = Utility.getHashString(res, "guid");
								query = "UPDATE team_player SET player_number=?, player_position=?, isStarter=?, batting_order=? WHERE guid=?";
								ArrayList<Object> parms2 = new ArrayList<Object>();
								parms2.add(teamPosition);
								parms2.add(playerPosition);
								parms2.add(isStarter ? 1 : 0);
								parms2.add(i);
								parms2.add(team_player_guid);
								u = db.executeUpdateWithParams(query, parms2);
								if (u) {
									playersBegin.remove(playerGuid);
								}
							} else {
								// 	does not exist, create it
								team_player_guid = Utility.generateGUID();
								query = "INSERT INTO team_player (guid, player_guid, team_guid, player_number, player_position,isStarter,batting_order) VALUES (?, ?, ?, ?, ?, ?, ?)";
								ArrayList<Object> parms2 = new ArrayList<Object>();
								parms2.add(team_player_guid);
								parms2.add(playerGuid);
								parms2.add(teamGuid);
								parms2.add(teamPosition);
								parms2.add(playerPosition);
								parms2.add(isStarter ? 1 : 0);
								parms2.add(i);
								u = db.executeUpdateWithParams(query, parms2);
								if (u) {
									playersBegin.remove(playerGuid);
								}
							}
						}
						// Baseline stats are rewritten for every listed player in the same
						// transaction.
						Utility.updateMLBPlayerStats(db, playerGuid, p1);
				    }
				    
				    // delete players no longer in list
				    Iterator iter = playersBegin.keySet().iterator();
				    while (iter.hasNext()) {
				    	String key = (String)iter.next();
				    	String query = "DELETE FROM team_player WHERE player_guid = ? AND team_guid = ?";
						db.executeUpdateWithParams(query, new String[]{key, teamGuid});
				    }
				    
					db.setTransactionSuccessful();
			    } catch (Exception e){
					System.out.println(e.toString());
					// Any exception returns at once; the finally still ends the transaction, but
					// the cache clears below are skipped for this team and later teams are not
					// processed.
					return "Could not update data for team " + team_src + ". Please try again.";
				} finally {
				    db.endTransaction();
				}
				
				// DataAccess teams, players and games are cleared after each team that finishes.
				DataAccess.getDataAccess().clearTeams();
				DataAccess.getDataAccess().clearPlayers();
				DataAccess.getDataAccess().clearGames();
	    	}
	    	
	    	publishProgress(100);
	    	return "";
	    }
	}
   
   /**
    * Gets the raw server reply, or text starting with "FAILED: " on error.
    */
   public static interface LoadDataListener {
	   	public void loadDataComplete(String result, int callbackCode);
   }
   
   /**
    * parms[0] is the URL and parms[1] a List of NameValuePair. The default postData is used, so
    * newlines are stripped from the reply.
    */
   public static class LoadDataAsync extends AsyncTask<Object, Integer, String> {
	   
	    LoadDataListener caller = null;
	    int callbackCode = 0;
	    
	    public LoadDataAsync(LoadDataListener caller, int callbackCode) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    }
	    
	    public void setListener(LoadDataListener caller) {
	    	this.caller = caller;
	    }
	    
	    @SuppressWarnings("unchecked")
	    protected String doInBackground(Object... parms) {
	       try {
	    	   return postData((String)parms[0], (List<NameValuePair>)parms[1]);
	       } catch (Exception e) {
	    	   return "FAILED: " + e.toString();
	       }
	    }

	    protected void onPostExecute(final String result) {
	    	if (caller != null) {
	    		caller.loadDataComplete(result, callbackCode);
	    	}
	    }
   }
   
   public static interface LineupDataListener {
	   	public void lineupDataComplete(String status, int callbackCode);
    }
   
   /**
    * Run with a Boolean telling whether to use the home team. It downloads the published lineup
    * for the current game's team and imports it through LineupTransfer; "" means success.
    */
   public static class LineupDataAsync extends AsyncTask<Object, Integer, String> {
	   
	    LineupDataListener caller = null;
	    int callbackCode = 0;
	    
	    public LineupDataAsync(LineupDataListener caller, int callbackCode) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    }
	    
	    public void setListener(LineupDataListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       // This task expects a Boolean here, while SyncMLBAsync takes the String "HOME".
	       Boolean isHome = ((Boolean)parms[0]); 
	       String response = "";
	       try {
	    	   // get lineups
			    String team_guid = isHome ? DataAccess.getCurrentGame().homeTeam.teamGuid
							: DataAccess.getCurrentGame().visitorTeam.teamGuid;
			    List<NameValuePair> nvps = new ArrayList<NameValuePair>();	    
			    nvps.add(new BasicNameValuePair("t", team_guid));
			    try {
			    	response = postData("http://data.scorekeeper.example/public_lineup_download.php", nvps, false);
			    } catch (Exception e) {
			    	System.out.println(e.toString());
			    	return "FAILED: Could not contact server";
			    }
			    System.out.println(response);
			    
				LineupTransfer transfer = new LineupTransfer(isHome, response);
				transfer.doImport();
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	    	   return "FAILED: Could not import the lineup";
	       }
	       
	       return "";
	    }

	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		
	    		caller.lineupDataComplete(success, callbackCode);
	    	}
	    }
   }
   
   public static interface MapDataListener {
	   	public void mapDataComplete(String status, int callbackCode);
   }
   
   /**
    * parms[0] is a DOM Document imported through DataTransfer.doImport; "" means success, and a
    * failure gives a "FAILED:" message.
    */
   public static class MapDataAsync extends AsyncTask<Object, Integer, String> {
	   
	    MapDataListener caller = null;
	    int callbackCode = 0;
	    
	    public MapDataAsync(MapDataListener caller, int callbackCode) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    	
	    }
	    
	    public void setListener(MapDataListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       Document doc = (Document)parms[0];
	       
	       String response = "";
	       try {
	    	   DataTransfer mapDataTransfer = new DataTransfer(doc);
	    	   mapDataTransfer.doImport();
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	    	   return "FAILED: Could not import the data";
	       }
	       
	       return response;
	    }

	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		
	    		caller.mapDataComplete(success, callbackCode);
	    	}
	    }
   }
   
   public static interface StatsArchiverListener {
	   	public void statsArchiveComplete(String status, int callbackCode);
   }
   
   /**
    * parms[0] is the GameRecord and parms[1] "Y" to recalculate. The game is archived with the
    * given handler and its summary saved, and the elapsed milliseconds are logged. Errors are
    * printed, and the status passed to the listener is always "".
    */
   public static class StatsArchiverAsync extends AsyncTask<Object, Integer, String> {
	   
	    StatsArchiverListener caller = null;
	    int callbackCode = 0;
	    Handler handler;
	    
	    public StatsArchiverAsync(StatsArchiverListener caller, int callbackCode, Handler handler) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    	this.handler = handler;
	    	
	    }
	    
	    public void setListener(StatsArchiverListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       GameRecord game = (GameRecord)parms[0];
	       boolean recalculate = ((String)parms[1]).equals("Y");
	       
	       String response = "";
	       try {
	    	   StatsArchiver archiver = new StatsArchiver(handler);
	           Date date = new Date();
	           long startTime = date.getTime();

	           archiver.archiveGame(game, recalculate);
	           game.saveGameSummary();
	           Log.d("jb", "Recalc Stats " + ((new Date()).getTime() - startTime));
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	    	   e.printStackTrace();
	       }
	       
	       return response;
	    }
	    
	    @Override
	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		caller.statsArchiveComplete(success, callbackCode);
	    	}
	    }
   }
   
   /**
    * Recalculates every game that getAllGamesNeedingRecalc returns. It reports only through
    * handler messages with what=0 and arg1 as the percentage, not through a listener.
    */
   public static class AllStatsArchiverAsync extends AsyncTask<Object, Integer, String> {
	   
	    StatsArchiverListener caller = null;
	    int callbackCode = 0;
	    Handler handler;
	    
	    public AllStatsArchiverAsync(Object caller, int callbackCode, Handler handler) {
	    	this.callbackCode = callbackCode;
	    	this.handler = handler;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       
	       try {
	    	   ArrayList<String> gameGuids = new ArrayList<String>();
	    	   int game_cnt;
	    	   game_cnt = DataAccess.getAllGamesNeedingRecalc(gameGuids);
	    	   // One failing game is printed and skipped. After each game, progress is sent as
	    	   // i*100/game_cnt: with 4 games 0, 25, 50, 75; with zero games the loop never
	    	   // divides.
	    	   for (int i=0; i<game_cnt; i++) {
	    		  try {
		    	 	  GameRecord game = new GameRecord(gameGuids.get(i));
		    	  	  game.loadFromDatabase();
		              StatsArchiver archiver = new StatsArchiver(handler);
		              archiver.archiveGame(game, true);
		              game.saveGameSummary();
	    		  } catch (Exception e) {
	    			  System.out.println(e.toString());
	    			  e.printStackTrace();
	    		  }
	    		  if (handler != null) {
		    	 	  handler.sendMessage(
		    			  Message.obtain(
		    					  handler, 
		    					  0, (int)((i*100)/game_cnt), 0));
	    		  }
	    	   }
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	    	   e.printStackTrace();
	       }
	       
	       return "";
	    }
	    
	    @Override
	    protected void onPostExecute(final String success) {
	    	// The final 100% message comes from onPostExecute on the UI thread and has no null
	    	// check, so this task needs a non-null handler.
	    	handler.sendMessage(
   					Message.obtain(handler, 0, 100, 0));
	    }
   }
   
   /**
    * Recalculates all games of parms[0], a TeamRecord, with the same per-game archiving and
    * handler progress as AllStatsArchiverAsync, and then tells the listener with an empty status.
    */
   public static class TeamStatsArchiverAsync extends AsyncTask<Object, Integer, String> {
	   
	    StatsArchiverListener caller = null;
	    int callbackCode = 0;
	    Handler handler;
	    
	    public TeamStatsArchiverAsync(StatsArchiverListener caller, int callbackCode, Handler handler) {
	    	this.caller = caller;
	    	this.callbackCode = callbackCode;
	    	this.handler = handler;
	    	
	    }
	    
	    public void setListener(StatsArchiverListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       TeamRecord team = (TeamRecord)parms[0];
	       
	       try {
	    	   ArrayList<String> gameGuids = new ArrayList<String>();
	    	   team.getGameGuidsForTeam(gameGuids, null);
	    	   int cnt = gameGuids.size();
	    	   for (int i=0; i<cnt; i++) {
	    		  try {
		    	 	  GameRecord game = new GameRecord(gameGuids.get(i));
		    	  	  game.loadFromDatabase();
		              StatsArchiver archiver = new StatsArchiver(handler);
		              archiver.archiveGame(game, true);
		              game.saveGameSummary();
	    		  } catch (Exception e) {
	    			  System.out.println(e.toString());
	    			  e.printStackTrace();
	    		  }
	    		  if (handler != null) {
		    	 	  handler.sendMessage(
		    			  Message.obtain(
		    					  handler, 
		    					  0, (int)((i*100)/cnt), 0));
	    		  }
	    	   }
	       } catch (Exception e) {
	    	   System.out.println(e.toString());
	    	   e.printStackTrace();
	       }
	       
	       return "";
	    }
	    
	    @Override
	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		caller.statsArchiveComplete(success, callbackCode);
	    	}
	    }
   }
   
   public static interface ExportListener {
	   	public void exportComplete(String status);
	   	public void setProgressPercent(int percentComplete);
    }
   
   /**
    * Sets up an HttpPostTask upload of the database file to /upload_db.php on port 80, with the
    * device guid, bf and the device attributes. A bf above 0 uploads the rotated copy instead,
    * e.g. bf=2 sends "<db>.2", one of the files ImportDatabaseTask keeps.
    */
   public static class ExportDatabaseTask extends HttpPostTask implements HttpMultipartClient.UploadProgress {
    	
    	public ExportDatabaseTask(ExportListener caller, int bf) {
    		super(caller, 
    				"Export", 
    				"data.scorekeeper.example", 
    				"/upload_db.php?guid=" + Utility.getDeviceId() + "&z=0&bf=" + bf,  
		    	    80, 
		    	    new Database().getDatabaseFilename() + (bf > 0 ? ("." + bf) : ""),
		    	    Utility.getDeviceAttributes());
    		// this will pack the -wal file into one file
    		Database db = new Database();
    		// This runs in the constructor, so it happens before the task can be executed and any
    		// upload begins.
    		db.getRecord("PRAGMA journal_mode = DELETE");
    	}    	
    }
   
   public static interface ImportListener {
	   	public void importComplete(String status);
	   	public void setProgressPercent(int percentComplete);
    }
   
   /**
    * Downloads the exported database into app storage, checks it, then swaps it in while keeping
    * four earlier copies. It returns "SUCCESS", "Failed to import database", or an exception's
    * message.
    */
   public static class ImportDatabaseTask extends AsyncTask<Object, Integer, String> {
	   
	    ImportListener caller = null;
	    
	    public ImportDatabaseTask(ImportListener caller) {
	    	this.caller = caller;
	    	
	    }
	    
	    public void setListener(ImportListener caller) {
	    	this.caller = caller;
	    }
	    
	    protected String doInBackground(Object... parms) {
	       StringBuffer msg = new StringBuffer();
	       try {
               URL url = new URL(URL_GET_DB + "?guid=" + Utility.getDeviceId() + "&p=none");
               String LOCAL_NAME = "importdb.sqlite";
               
               // Mode 0 is MODE_PRIVATE: importdb.sqlite in the app's files directory is created
               // or truncated.
               FileOutputStream fileOutput = Utility.getContext().openFileOutput(LOCAL_NAME, 0);
               HttpURLConnection urlConnection = null;
               InputStream inputStream = null;
               int totalSize;
               boolean sizeKnown;
               try {
               urlConnection = (HttpURLConnection) url.openConnection();
               
               // size reported by the server, or an estimate if unknown
               totalSize = urlConnection.getContentLength();
               sizeKnown = totalSize != -1;
               // Content length -1 means the server gave no size. The 5,000,000-byte guess only
               // drives progress, so a larger download can report over 100; 6,000,000 bytes gives
               // 120.
               if (totalSize == -1) {
            	   totalSize = 5000000;
               }
               
               inputStream = new BufferedInputStream(urlConnection.getInputStream());

               byte[] buffer = new byte[8 * 1024];
               int bufferLength = 0;
               int downloadedSize = 0;
               int percentage;
               
               while ((bufferLength = inputStream.read(buffer, 0, buffer.length)) >= 0 ) {
                   fileOutput.write(buffer, 0, bufferLength);
                   downloadedSize += bufferLength;
                   // Example: 2,048,000 of 4,096,000 bytes gives 50.
                   percentage = (int)(((float)downloadedSize/totalSize) * 100);
                   publishProgress(percentage);
               }
               
               // The streams are closed again in finally, where the repeat close is swallowed.
               inputStream.close();
               fileOutput.close();
               } finally {
            	   try { if (inputStream != null) inputStream.close(); } catch (Exception e) { }
            	   try { fileOutput.close(); } catch (Exception e) { }
            	   if (urlConnection != null) urlConnection.disconnect();
               }

               // base pathname for Database
               Database db = new Database();
               // The live database and its numbered backups .1 to .4, oldest last.
               File currDB = new File(db.getDatabaseFilename());
               File currDB1 = new File(db.getDatabaseFilename() + ".1");
               File currDB2 = new File(db.getDatabaseFilename() + ".2");
               File currDB3 = new File(db.getDatabaseFilename() + ".3");
               File currDB4 = new File(db.getDatabaseFilename() + ".4");
               File filesDirDB = new File(Utility.getContext().getFilesDir(), LOCAL_NAME);
               
               // Check to see if the file is at least 1 byte (failed download?)
               // then check to see if the file length is the same as the server length
               if (filesDirDB.length() < 1) {
            	   // This message is returned to the listener as the status.
            	   throw new Exception("Unable to import database - be sure you have previously exported and have internet connectivity");
               }
               Log.d("importDatabase", "size of imported file is " + filesDirDB.length());
               // The length comparison is done only when the server reported a size; otherwise any
               // non-empty file is accepted.
               if (sizeKnown && totalSize != filesDirDB.length()) {
            	   return "Failed to import database";
               }
               
               // DataAccess.resetAll runs before any database file is moved.
               DataAccess.getDataAccess().resetAll();
               // Renaming from the highest number down keeps each target name free: .4 is dropped,
               // .3 to .1 move up one, the live file becomes .1, and the download becomes the live
               // file. Results of renameTo are ignored.
               currDB4.delete();
               currDB3.renameTo(currDB4);
               currDB2.renameTo(currDB3);
               currDB1.renameTo(currDB2);
               currDB.renameTo(currDB1);
               filesDirDB.renameTo(currDB);
               
               return "SUCCESS";
           } catch (Exception e) {
               msg.append(e.getMessage());
           }
	       
	       return msg.toString();
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	int percentage = values[0];
	    	
	    	if (caller != null) {
	    		caller.setProgressPercent(percentage);
	    	}
	    }

	    protected void onPostExecute(final String success) {
	    	if (caller != null) {
	    		caller.importComplete(success);
	    	}
	    }
   }
   
   
	/**
	 * Parses "{k=v, k=v}" by dropping the first and last characters, then splitting on ", " and
	 * "=". "{H=150, _2B=30}" gives H to 150 and _2B to 30; "{}" gives an empty map. A piece with
	 * no "=" or with more than one maps to "", and input shorter than 2 characters throws.
	 */
	public static HashMap<String, String> hashStringToDictionary(String hstr) {
		HashMap<String, String> hash = new HashMap<String, String>();
		
		hstr = hstr.substring(1, hstr.length() - 1);
		String[] chunks = hstr.split(", ");
		String[] elem;
		for (int i=0; i<chunks.length; i++) {
			String s = chunks[i];
			if (s != null && s.length() >= 1) {
				elem = s.split("=");
				hash.put(elem[0], elem.length == 2 ? elem[1] : "");
			}
		}
		return hash;
	}
	
	/* Simple implementation of mapToString */
	public static String mapToString(Map<String, String> map) {
	    // Keys and values are UTF-8 URL-encoded and joined with "&" in the map's own iteration
	    // order; a null key or value is written as empty.
	    StringBuilder stringBuilder = new StringBuilder();

	    for (String key : map.keySet()) {
	        if (stringBuilder.length() > 0) {
	            stringBuilder.append("&");
	        }
	        String value = map.get(key);
	        try {
	            stringBuilder.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
	            stringBuilder.append("=");
	            stringBuilder.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
	        } catch (UnsupportedEncodingException e) {
	            throw new RuntimeException("This method requires UTF-8 encoding support", e);
	        }
	    }

	    return stringBuilder.toString();
	}

	/**
	 * Splits on "&" and "=", then URL-decodes each side as UTF-8. Only pairs with exactly one "="
	 * and a non-empty value are kept, so "a=1&b&c=x%20y&d=" gives a to 1 and c to "x y".
	 */
	public static HashMap<String, String> stringToMap(String input) {
	    HashMap<String, String> map = new HashMap<String, String>();

	    String[] nameValuePairs = input.split("&");
	    for (String nameValuePair : nameValuePairs) {
	        String[] nameValue = nameValuePair.split("=");
	        try {
	            if (nameValue.length == 2) map.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder
	                    .decode(nameValue[1], "UTF-8") : "");
	        } catch (UnsupportedEncodingException e) {
	            throw new RuntimeException("This method requires UTF-8 encoding support", e);
	        }
	    }

	    return map;
	}
	
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(s.getBytes());
	        byte[] digestBytes = digest.digest();
	        
	        // Create Hex String
	        int digestLen = digestBytes.length;
	        StringBuilder hexStringBuffer = new StringBuilder(digestLen << 1);
	        for (int i = 0; i < digestLen; i++) {
	            // The byte widens to int with sign extension, so masking with 0xF0 before shifting
	            // keeps just the high nibble: byte 0xA5 gives "a" then "5".
	            hexStringBuffer.append(Character.forDigit((digestBytes[i] & 0xF0) >> 4, 16));
	            hexStringBuffer.append(Character.forDigit(digestBytes[i] & 0x0F, 16));
	        }
	        return hexStringBuffer.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return null;
	}	
	
	/**
	 * Clears the given OrderedHash and refills it in first-seen order; the first value for a
	 * repeated key wins, and pairs without a value are skipped. OrderedHash.add takes the value
	 * before the key. The same instance is returned.
	 */
	public static OrderedHash<String> stringToOrderedMap(String s, OrderedHash<String> orderedHash) {
		HashMap<String, String> hash = new HashMap<String, String>();
		
	    orderedHash.clear();

	    String[] nameValuePairs = s.split("&");
	    String key, val;
	    for (int i=0; i<nameValuePairs.length; i++) {
	        String[] nameValue = nameValuePairs[i].split("=");
	        if (nameValue.length > 1) {
	        	key = nameValue[0];
	        	val = nameValue[1];
	        	if (!hash.containsKey(key)) {
	        		hash.put(key, val);
		        	orderedHash.add(val, key);
	        	}
	        }
	    }
	    return orderedHash;
	}
	
	/**
	 * Joins entries as key=value with "&" in index order without encoding, writing empty values as
	 * "N": entries a="Y" and b="" give "a=Y&b=N".
	 */
	public static String orderedMapToString(OrderedHash<String> hash) {
		String output = "";
		
		String key, val;
		for (int i=0; i<hash.size(); i++) {
			key = hash.keyAtIndex(i);
			val = hash.valueAtIndex(i);
			if(i>0){
				output+="&";
			}
			output += "" + key + "=" + ("".equals(val) ? "N":val);
		}
		
		return output;
	}
	
	/**
	 * Returns the keys whose value is "Y" (any case), comma-separated, each percent-encoded with
	 * spaces as %20: "a=Y&b=N&c d=y" gives "a,c%20d".
	 */
	public static String NVtoCommaSep(String input) {
		StringBuffer sb = new StringBuffer();
		String[] parms = input.split("&");
		String[] parms2;
		for (int i=0; i<parms.length; i++) {
			parms2 = parms[i].split("=");
			if (parms2.length > 1) {	
				String key = escape(parms2[0],true);
				String val = escape(parms2[1], true);
				if (val.equalsIgnoreCase("Y")) {
					if (sb.length() > 0) {
						 sb.append(",");
					 } 
					 sb.append(key);
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Walks the directory depth-first and writes an entry for each file, named by its path
	 * relative to the root with "/" separators. Directories get no entry of their own, so empty
	 * ones are left out. Any error, including a dir that cannot be listed, is rethrown as a
	 * RuntimeException.
	 */
	private static void doZipRecurse(ZipOutputStream zos, String base, File dir){
	   File[] files = dir.listFiles();
	   String cdir = "";
	   
	   try {
			   for(int i=0; i < files.length; i++) {
				   if (files[i].isDirectory()) {
					   cdir = base.length() > 0 ? (base + "/" + files[i].getName()) : files[i].getName();
					   doZipRecurse(zos, cdir, files[i]);
				   }
				   if (files[i].isFile()) {
					   // Entry names have no leading slash: base "a" and file "b.txt" give
					   // "a/b.txt", and a top-level file keeps its bare name.
					   zos.putNextEntry(new ZipEntry(base.length() > 0 ? (base + "/" + files[i].getName()) : files[i].getName()));
					   InputStream in = new BufferedInputStream(new FileInputStream(files[i]));
					   try {
					   byte[] buffer = new byte[2048];
					   for (;;)  {
						   int nBytes = in.read(buffer);
						   if (nBytes == -1) { break; }
						   zos.write(buffer, 0, nBytes);
					   }
					   zos.closeEntry();
					   } finally {
					   in.close();
					   }
				   }
			   }
	   } catch (Exception e) {
		   throw new RuntimeException(e);
	   }
	   
	}	
	
	/**
	 * Zips the contents of indir into outfile, first creating the directories along outfile's
	 * path. Any failure, including the RuntimeException from doZipRecurse, is appended to errors
	 * and makes the result false.
	 */
	public static boolean doZipFiles(String indir, String outfile, StringBuilder errors) {
		ZipOutputStream zos = null;
		boolean failed = false;
		try {
			// create the parent directories of the output file
			int stindex = outfile.indexOf("/");
			while (stindex >= 0) {
				stindex = outfile.indexOf("/", stindex + 1);
				if (stindex >= 0) {
					File file = new File(outfile.substring(0, stindex));
					file.mkdir();
				}
			}
			zos = new ZipOutputStream(new FileOutputStream(outfile));
			doZipRecurse(zos, "", new File(indir));
		} catch (Exception e) {
			errors.append(e.toString());
			failed = true;
		} finally {
			// zos is still null if opening the output failed; the resulting exception is swallowed
			// here.
			try { zos.close(); } catch (Exception e) { }
		}
		
		return !failed;
	}
}
