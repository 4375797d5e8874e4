/*
 * Shows the user agreement: the title bar gets a back-arrow "返回" button and an empty right text,
 * and a WebView loads a page bundled in the app assets.
 */
package peltetix.niuniu.activity.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebView;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity{
	
	private WebView wv_userprotol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		initView();
		setListener();
	}

	private void setListener() {
		
	}

	private void initView() {
		initTitle();
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back);
		// setCompoundDrawables draws with the bounds already set, so without this the arrow would
		// have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		btn_left.setText("返回");
		btn_right.setText("");
		tx_title.setText("用户协议");
		
		wv_userprotol=(WebView)findViewById(R.id.wv_userprotol);
		wv_userprotol.loadUrl("file:///android_asset/b.html");
	}

}
