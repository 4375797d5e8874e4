package peltetix.niuniu.application;

import android.os.AsyncTask;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import peltetix.niuniu.AppDriver;

/**
 * The app's Application under test (robolectric.properties): after each test it lets the background work that the
 * test started (HTTP tasks, sockets) finish while the app still exists, so that none of it lands in the next test.
 */
public class TestApplicationContext extends ApplicationContext implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) getThreadPool();
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppDriver.waitUntil("the background work to end", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		pool.shutdownNow();
	}
}
