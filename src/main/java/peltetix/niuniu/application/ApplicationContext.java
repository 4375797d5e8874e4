package peltetix.niuniu.application;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.umeng.message.IUmengRegisterCallback;

import peltetix.niuniu.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application: holds the static application context, the shared thread pool for
 * sockets and web tasks, and the shared image cache.
 */
public class ApplicationContext extends Application {

	private static Context context;
	/**
	 * An eighth of the heap, counted in bitmap bytes, and at most Integer.MAX_VALUE.
	 */
	private static final long MAX_SIZE = Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);

	public static IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			LogUtils.i("device token: " + registrationId);
		}
	};

	private ExecutorService threadPool = Executors.newFixedThreadPool(10);

	private LruCache<String, BitmapDrawable> mBitmapCache = new LruCache<String, BitmapDrawable>((int) MAX_SIZE) {
		protected int sizeOf(String key, BitmapDrawable value) {
			return value.getBitmap().getByteCount();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public LruCache<String, BitmapDrawable> getmBitmapCache() {
		return mBitmapCache;
	}
}
