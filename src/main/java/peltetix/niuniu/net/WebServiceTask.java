/*
 * Posts a form-encoded body to a URL in the background and delivers the response text to one or
 * two listeners on the UI thread. doInBackground reads the URL, body and listeners from the first
 * WebServiceParams, encrypts the body and decrypts the reply when AesUtil.passYesOrNo is "yes",
 * and returns the text. onPostExecute calls OnResultListener with the text and OnResultListener2
 * with the text plus the position given to the constructor; an empty result calls neither.
 */
package peltetix.niuniu.net;

import android.content.Context;

import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.util.AesUtil;
import peltetix.niuniu.util.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebServiceTask extends HttpTask<WebServiceParams>{
	boolean isShowProgress = true;
	protected OnResultListener onResultListener;
	protected OnResultListener2 onResultListener2;
	/**
	 * Passed back to OnResultListener2 so a caller can tell which item a response belongs to; 0
	 * unless the three-argument constructor is used.
	 */
	private int position;
	
	public WebServiceTask(Context context) {
		super(context);
	}
	public WebServiceTask(Context context,boolean isShowProgress) {
		super(context,isShowProgress);
		this.isShowProgress = isShowProgress;
	}
	public WebServiceTask(Context context,boolean isShowProgress,int position) {
		super(context,isShowProgress);
		this.isShowProgress = isShowProgress;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
	}
	/**
	 * On any exception this returns "". onPostExecute drops
	 * that, so listeners are not called on failure.
	 */
	@Override
	protected String doInBackground(WebServiceParams... params) {
		InputStream is = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		String jsonDatas = "";
		String urlString = "";
		String result = "";
		URL url = null;
		DataOutputStream out = null;
		HttpURLConnection conn = null;
		
		try {
			// Listeners are stored here so onPostExecute can call them once the request completes.
			onResultListener = params[0].listener;
			onResultListener2 = params[0].listener2;
			urlString = params[0].url;
			jsonDatas = params[0].jsonDatas;
			if(AesUtil.passYesOrNo.equals("yes")) {//加密方法
				//加密后发送 解密后返回
				LogUtils.d("加密前：send:url="+urlString+",jsonDatas="+jsonDatas);
				jsonDatas = AesUtil.encrypt(jsonDatas);
			}
				
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			setTimeout(conn);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			// Content-Length is the UTF-8 byte count of the body after any encryption, matching
			// exactly the bytes written below.
			conn.setRequestProperty("Content-Length",Integer.toString(jsonDatas.getBytes("utf-8").length));
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			out = new DataOutputStream(conn.getOutputStream());
			out.write(jsonDatas.getBytes("utf-8"));
			out.flush();	
			out.close();
			// Set to null after closing so the finally block does not close it a second time.
			out = null;
			is = conn.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			int lenth = 1024;
			char[] data = new char[lenth];
			StringBuilder sb = new StringBuilder();
			int len = 0;
			
			// read returns -1 at end of stream; each chunk of up to 1024 chars is appended in
			// order.
			while ((len = br.read(data)) >= 0) {
				sb.append(data, 0, len);
			}
			result = sb.toString();
			conn.disconnect();
			
			if(AesUtil.passYesOrNo.equals("yes")) {
				//解密
				result = AesUtil.decrypt(result);
				LogUtils.i("解密后: return:url="+url+",text="+result);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public void setTimeout(HttpURLConnection conn) {
		// 20000 ms each for connecting and for waiting on data.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
	}

	@Override
	protected void onPostExecute(String result) {
		// Both null, as subclasses return on failure, and "", as this class returns on failure,
		// count as no result.
		if (result==null || result.length()==0) {	
			return;
		}
		if(null!=onResultListener) {
			onResultListener.onGetResult(result);
		}
		if(null!=onResultListener2) {
			onResultListener2.onGetResult(result, position);
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	public interface OnResultListener {
		void onGetResult(String result);
	}
	public interface OnResultListener2 {
		void onGetResult(String result,int position);
	}
}
