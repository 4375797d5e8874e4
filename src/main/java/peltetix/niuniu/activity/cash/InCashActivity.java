/*
 * Shows a funding web page in a WebView with a return button and a close label. The return button
 * steps back through the page history and closes the screen only from the first page, while the
 * close label always closes it. The close label is visible only while the WebView has history to
 * go back to, which is checked as each resource loads.
 */
package peltetix.niuniu.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class InCashActivity extends BaseActivity{
	private Button btn_return;
	private WebView inmoney_webview;
	private TextView closein;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_america_inmoney);
		initViews();
		setListener();
	}

	private void initViews() {
		btn_return = (Button) findViewById(R.id.btn_return1);
		closein=(TextView) findViewById(R.id.closein);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears every stored cookie before the page loads, so the web page starts without any
		// earlier session cookies.
		cookieManager.removeAllCookie();
		inmoney_webview = (WebView) findViewById(R.id.inmoney_webview);
		inmoney_webview.getSettings().setLoadWithOverviewMode(true);
		inmoney_webview.getSettings().setJavaScriptEnabled(true);
		inmoney_webview.loadUrl("https://apps.drivewealth.com/funding?lang=zh_CN&cnty=CHN&f=site");

		inmoney_webview.getSettings();
		inmoney_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// onLoadResource runs for every resource of every page, so the visibility is
				// rechecked many times per load. The label stays hidden on the first page, which
				// has no history.
				if(!inmoney_webview.canGoBack())
				{
					closein.setVisibility(View.GONE);
				}
				else
				{
					closein.setVisibility(View.VISIBLE);
				}
			}

		});
		
	}

	private void setListener() {
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap walks back one page at a time, and only when no history remains does it
				// close the activity.
				if(inmoney_webview.canGoBack())
				inmoney_webview.goBack();
				else
					InCashActivity.this.finish();
			}
		});
		closein.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InCashActivity.this.finish();
			}
		});
	}
	
	

}
