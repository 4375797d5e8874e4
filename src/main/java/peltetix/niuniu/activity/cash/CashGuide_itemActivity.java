/*
 * Shows one in-app web page picked by the integer extra "url_no" and offers a PDF download for two
 * of those pages. onCreate turns the number into an address, either the article path plus the
 * number or a fixed external address for a few numbers. initViews loads that address into a
 * zoomable WebView whose progress bar hides early, and setListener wires the close and save
 * buttons. The save button fills the downLoadUrl field, and downloadFile then runs on the app
 * thread pool to fetch the bytes, write them to the public download folder and hand the file to a
 * PDF viewer.
 */
package peltetix.niuniu.activity.cash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.net.NetUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CashGuide_itemActivity extends BaseActivity {
	private WebView moneyguide_webview; // 加载webview的一个容器
	/**
	 * Starts as the server's article path; onCreate either appends url_no or replaces the whole
	 * value before initViews loads it.
	 */
	private String url = peltetix.niuniu.base.BaseInfo.url + "/article/"; // 加载的url路劲
	/**
	 * Read once in onCreate with default 0, so a caller that sends no number gets article 0; later
	 * read again to choose the save button and the PDF name.
	 */
	private int url_no;
	private TextView closeGuide; // 关闭窗口；
	private TextView tx_title;
	private ProgressBar pb_loadprogress; // 加载进度
	private String titlename="";
	private Button btn_save;
	/**
	 * Set by the save button's click handler just before downloadFile runs, and read on the worker
	 * thread.
	 */
	private String downLoadUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_moneyguide_item);
		Intent intent = getIntent();
		url_no = intent.getIntExtra("url_no", 0);
		titlename = intent.getStringExtra("titlename");

		// For example url_no 141 gives BaseInfo.url + "/article/141"; the checks below run
		// afterwards and overwrite this for their numbers.
		url = url + url_no;
		// 银行汇款指南地址
		if (url_no == 148) {
			url = "https://apps.drivewealth.com/funding/service/bank_icbc";
		}
		if (url_no == 149) {
			url = "https://apps.drivewealth.com/funding/service/bank_ccb";
		}
		if (url_no == 152) {
			url = "https://apps.drivewealth.com/funding/service/bank_boc";
		}
		if (url_no == 150) {
			url = "https://apps.drivewealth.com/funding/service/bank_aboc";
		}
		if (url_no == 153) {
			url = "https://apps.drivewealth.com/funding/service/bank_ceb";
		}
		// 用户协议；
		if (url_no == 1) {
			url = "https://drivewealth.com/terms-of-use";
		}
		// 隐私协议
		if (url_no == 2) {
			url = "https://drivewealth.com/zh-hans/privacy-policy";
		}
		// 投资信息披露
		if (url_no == 3) {
			// For number 3 the caller must also pass the "urlInvestor" extra, because nothing else
			// sets the address in that case.
			url =getIntent().getStringExtra("urlInvestor");
		}
		//FINRA
		if (url_no == 4) {
			url ="http://brokercheck.finra.org/Firm/Summary/165429";
		}
		//SIPC
		if (url_no == 5) {
			url ="http://www.sipc.org";
		}
		// initViews must run first, because setListener attaches handlers to the views it looks
		// up.
		initViews();
		setListener();
	}
	private void initViews(){
		closeGuide = (TextView) findViewById(R.id.closeGuide);
		pb_loadprogress = (ProgressBar) findViewById(R.id.pb_loadprogress);
		// The header title is set only when the caller passed "titlename".
		if (titlename!=null) {
			tx_title = (TextView) findViewById(R.id.tx_title5);
			tx_title.setText(titlename);
		}
		//免责声明
		btn_save=(Button) findViewById(R.id.btn_save);
		
		moneyguide_webview = (WebView) findViewById(R.id.moneyguide_webview);
		// Only 160 and 161 show the save button, and they open at 30 percent scale; every other
		// number hides the button.
		if(url_no==160||url_no==161){
			moneyguide_webview.setInitialScale(30);
			btn_save.setVisibility(View.VISIBLE);
		}else{
			btn_save.setVisibility(View.GONE);
		}
		
		WebSettings settings = moneyguide_webview.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);// 打开双指操作放大缩小
		settings.setSupportZoom(true);
		// With a connection, pages load normally; without one, the WebView serves cached copies
		// and goes to the network only when nothing is cached.
		if (NetUtil.checkNet(this)) {// 如果有网络
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {// 如果无网络
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 加载需要显示的网页
		moneyguide_webview.loadUrl(url);
		moneyguide_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_loadprogress.setVisibility(View.GONE);
			}
		});
		moneyguide_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_loadprogress.setProgress(newProgress);
				Log.d("myTag", "" + newProgress);
				// The bar is hidden once progress passes 80, so it may vanish before
				// onPageFinished fires.
				if (newProgress > 80) {
					pb_loadprogress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	private void setListener(){
		// 关闭窗口
		closeGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 as the enter animation plays only the exit animation for this screen.
				overridePendingTransition(0, R.anim.activity_start_bottom_to_top);
			}
		});
		//免责声明 保存按钮
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is visible only for 160 and 161, so every other click here comes from
				// 161 and gets the second PDF.
				if(url_no==160){
					downLoadUrl=peltetix.niuniu.base.BaseInfo.docUrl+"/down/yhhc.pdf";
				}else{
					downLoadUrl=peltetix.niuniu.base.BaseInfo.docUrl+"/down/ylcj.pdf";
				}
				downloadFile();
			}
		});
	}
	/**
	 * 下载到本地
	 */
	private void downloadFile()
	{
		// Network and file work run on the application's thread pool to keep them off the UI
		// thread; the URL is read from the field set by the click.
		mApp.getThreadPool().execute(new Runnable()
		{
			public void run()
			{
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream fos = null;
				try
				{
					URL url = new URL(downLoadUrl);
					conn = (HttpURLConnection) url.openConnection();
					// 设置请求方式为GET请求
					conn.setRequestMethod("GET");
					// 输入流
					conn.setDoInput(true);
					// 不使用缓存
					conn.setUseCaches(false);
					// 设置连接的超时时间
					conn.setConnectTimeout(5000);
					// 设置读取的超时时间
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Content-Type", "multipart/form-data");
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.0.13) Gecko/2009073021 Firefox/3.0.13");
					conn.connect();
					int rc = conn.getResponseCode();
					// Only HTTP 200 saves and opens a file; any other status leaves the method
					// without feedback.
					if(rc ==200){
						in = conn.getInputStream();
						byte[] arr = new byte[1];
						ByteArrayOutputStream boas = new ByteArrayOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(boas);
						// Reads one byte at a time until read returns -1 at end of stream.
						int n = in.read(arr);
						while (n > 0)
						{
							bos.write(arr);
							n = in.read(arr);
						}
						// Closing the buffered stream flushes its last bytes into boas; calling
						// toByteArray before this could lose the tail of the file.
						bos.close();
						//将文件存入手机
						//命名文件名
						String filePath = Environment.getExternalStorageDirectory()+"/download/";
						new File(filePath).mkdirs();
						// The last path segment becomes the file name, for example
						// ".../down/yhhc.pdf" gives "yhhc.pdf", and any earlier copy with that
						// name is overwritten.
						String fileName[] = downLoadUrl.split("/");
						filePath = filePath+fileName[fileName.length-1];
						File file = new File(filePath);
						fos = new FileOutputStream(file);
						fos.write(boas.toByteArray());
						fos.close();
						//关闭连接
						conn.disconnect();
						if(file.exists()){
							System.out.println("打开");
							Uri path = Uri.fromFile(file);
				            // Asks any installed app that accepts PDF data to show the file; if
				            // none exists, the ActivityNotFoundException is only logged.
				            Intent intent = new Intent(Intent.ACTION_VIEW);  
				            intent.setDataAndType(path, "application/pdf");  
				            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				            try {  
				            	startActivity(intent);  
				            } catch (ActivityNotFoundException e) {  
				            	e.printStackTrace();  
				            }
						}
					}
				}catch (IOException e){
					e.printStackTrace();
				}finally{
					if (in != null) {
						try { in.close(); } catch (IOException ignored) {}
					}
					if (fos != null) {
						try { fos.close(); } catch (IOException ignored) {}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

}
