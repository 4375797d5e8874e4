/*
 * Fetches a URL with GET in the background and passes the non-empty response text to an
 * OnResultListener on the UI thread. doInBackground takes the URL as its first argument and
 * returns null on any exception; onPostExecute logs and stops on null or empty text.
 */
package peltetix.niuniu.net;

import android.content.Context;

import peltetix.niuniu.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceTask2 extends HttpTask<String> {
	protected OnResultListener onResultListener;
	Context context;
	
	public WebServiceTask2(Context context, OnResultListener onResultListener) {
		super(context);
		this.onResultListener = onResultListener;
		this.context = context;
	}
	
	public WebServiceTask2(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {
		URL url;
		BufferedReader reader;
		HttpURLConnection conn = null;
		InputStreamReader is = null;
		try {
			String urlStr = params[0];
			LogUtils.d("URL="+urlStr);
			url = new URL(urlStr);
			// openConnection only prepares the connection; the request is actually sent when
			// getInputStream is called below.
			conn = (HttpURLConnection) url.openConnection();
			setTimeout(conn);
			conn.setRequestMethod("GET");
			is = new InputStreamReader(conn.getInputStream());
			reader = new BufferedReader(is);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// readLine strips line terminators, so a multi-line response arrives as one joined
			// string.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			String result = strBuffer.toString();
			LogUtils.d("result="+result);
			is.close();
			conn.disconnect();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void setTimeout(HttpURLConnection conn) {
		// Connect and read timeouts are 20000 ms each.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(null==result || result.length()==0) {
			LogUtils.e("返回数据为空!!!!");
			return;
		}
		onResultListener.onGetResult(result);
	}
	
	/**
	 * 获取后台数据完成后执行此方法，刷新UI
	 */
	public interface OnResultListener {
		void onGetResult(String result);
	}
}
