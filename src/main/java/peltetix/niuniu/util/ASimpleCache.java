package peltetix.niuniu.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A small file cache of strings with an expiry time, kept in the app's cache folder. Each entry is
 * one file: the expiry time in milliseconds on the first line, then the value.
 */
public class ASimpleCache {
	private static ASimpleCache instance;
	private File cacheDir;

	private ASimpleCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ASimpleCache get(Context ctx) {
		if (instance == null) {
			instance = new ASimpleCache(new File(ctx.getCacheDir(), "ASimpleCache"));
		}
		return instance;
	}

	private File newFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	/**
	 * Keeps value under key for saveTime seconds.
	 */
	public void put(String key, String value, int saveTime) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(newFile(key)), "UTF-8");
			try {
				out.write((System.currentTimeMillis() + saveTime * 1000L) + "\n" + value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value under key, or null when there is none or it has expired.
	 */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			long deadline;
			StringBuilder sb = new StringBuilder();
			try {
				deadline = Long.parseLong(in.readLine());
				char[] buf = new char[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					sb.append(buf, 0, len);
				}
			} finally {
				in.close();
			}
			if (System.currentTimeMillis() > deadline) {
				file.delete();
				return null;
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
