package peltetix.niuniu.util;

import android.content.Context;
import android.content.SharedPreferences;

import peltetix.niuniu.application.ApplicationContext;

/**
 * A SharedPreferences store for each pair: put/get (the login's data, which clear wipes on logout),
 * getPref/setPref and getHomePage/setHomePage (flags such as isFirstGuide and isFirstLogin, which
 * clear leaves). Unset values read as "" unless get is given another default.
 */
public class PreferencesUtil {
	private static final String FILE_NAME = "niuniu";

	private static SharedPreferences getSp(Context context) {
		return getSp(context, FILE_NAME);
	}

	private static SharedPreferences getSp(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static String get(Context context, String key, String defaultValue) {
		return getSp(context).getString(key, defaultValue);
	}

	public static void clear(Context context) {
		getSp(context).edit().clear().commit();
	}

	public static String getPref(String key) {
		return getSp(ApplicationContext.getAppContext(), "pref").getString(key, "");
	}

	public static void setPref(String key, String value) {
		getSp(ApplicationContext.getAppContext(), "pref").edit().putString(key, value).commit();
	}

	public static String getHomePage(String key) {
		return getSp(ApplicationContext.getAppContext(), "homepage").getString(key, "");
	}

	public static void setHomePage(String key, String value) {
		getSp(ApplicationContext.getAppContext(), "homepage").edit().putString(key, value).commit();
	}
}
