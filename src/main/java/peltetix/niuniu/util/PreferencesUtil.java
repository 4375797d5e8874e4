package peltetix.niuniu.util;

import android.content.Context;
import android.content.SharedPreferences;

import peltetix.niuniu.application.ApplicationContext;

/**
 * One SharedPreferences store behind every method, so clear wipes the getPref and getHomePage
 * values as well. Unset values read as "" unless get is given another default.
 */
public class PreferencesUtil {
	private static final String FILE_NAME = "niuniu";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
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
		return get(ApplicationContext.getAppContext(), key, "");
	}

	public static void setPref(String key, String value) {
		put(ApplicationContext.getAppContext(), key, value);
	}

	public static String getHomePage(String key) {
		return get(ApplicationContext.getAppContext(), key, "");
	}

	public static void setHomePage(String key, String value) {
		put(ApplicationContext.getAppContext(), key, value);
	}
}
