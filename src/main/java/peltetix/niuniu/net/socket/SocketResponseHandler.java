package peltetix.niuniu.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 统一处理socket返回结果: CSocket's results are delivered on the thread that created the handler
 * (the main thread when that thread has no Looper).
 */
public class SocketResponseHandler {
	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;

	private Handler handler;

	public SocketResponseHandler() {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS_MESSAGE) {
					onSuccess((byte[]) msg.obj);
				} else {
					Object[] failure = (Object[]) msg.obj;
					onFailure((Throwable) failure[0], (String) failure[1]);
				}
			}
		};
	}

	/**
	 * The response body of a reply with error code 0.
	 */
	public void onSuccess(byte[] body) {
	}

	/**
	 * An I/O error, a timeout or a non-zero error code.
	 */
	public void onFailure(Throwable error, String content) {
	}

	protected void sendSuccessMessage(byte[] body) {
		handler.sendMessage(handler.obtainMessage(SUCCESS_MESSAGE, body));
	}

	protected void sendFailureMessage(Throwable error, String content) {
		handler.sendMessage(handler.obtainMessage(FAILURE_MESSAGE, new Object[] { error, content }));
	}
}
