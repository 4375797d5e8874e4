/*
 * Shows the about screen with the app version and three rows. One row runs a version check that
 * may start a download, one reopens the guide screen in an about mode, and one opens the app's
 * store page.
 */
package peltetix.niuniu.activity.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.main.GuideActivity;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.util.LoadManager;
import peltetix.niuniu.util.VersionUtil;

public class MyAboutActivity extends BaseActivity {

	TextView tx_version;
	LinearLayout ll_check_version;
	LinearLayout ll_welcome;
	LinearLayout ll_toscore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_about);
		initView();
		setData();
		setListener();

	}

	private void initView() {
		initTitle();

		tx_title.setText("关于角鹰 ");
		btn_left.setText("设置");
		btn_right.setText("");
	    Drawable left = getResources().getDrawable(R.drawable.iv_back);
     	left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		btn_left.setCompoundDrawables(left, null, null, null);

		tx_version = (TextView) findViewById(R.id.tx_version);
		ll_check_version = (LinearLayout) findViewById(R.id.ll_check_version);
		ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
		ll_toscore = (LinearLayout) findViewById(R.id.ll_toscore);

	}

	private void setData() {
		// Puts V in front of the version name, so a version name of 1.2.0 shows as V1.2.0.
		tx_version.setText("V" + VersionUtil.getAppVersionName());
		
	}

	private void setListener() {
		ll_check_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkUpdate();
			}
		});
		ll_welcome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyAboutActivity.this,
						GuideActivity.class);
				// The where extra, set to about, tells GuideActivity which screen opened it.
				intent.putExtra("where", "about");
				startActivity(intent);
			}
		});
		
		ll_toscore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is added so the store opens in its own task. If no app handles market
				// links, the exception is swallowed and the tap does nothing.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on the device can open the store link.
				}

			}
		});
	}

	public void checkUpdate() {
		VersionUtil.checkVersion(this, true, new VersionUtil.OnCheckVersionListener() {

			@Override
			public void onCheckVersion(String updateurl, String forceupdate,
					int stotal) {
				// The listener gets the update URL, a force flag and stotal. Only the string "1"
				// makes LoadManager run in forced mode; any other value, such as "0", gives the
				// optional form.
				if (forceupdate.equals("1")) {
					// 强制更新
					new LoadManager(MyAboutActivity.this, true, stotal,
							updateurl);
				} else {
					// 非强制更新
					new LoadManager(MyAboutActivity.this, false, stotal,
							updateurl);
				}
			}
		});

	}

}
