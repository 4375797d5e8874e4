/*
 * Sets up a title bar whose left button shows a back icon and whose right button shows only a
 * share icon that opens ShareActivity with a fade transition. onCreate builds the views, calls the
 * empty setData, then attaches the click listener.
 */
package peltetix.niuniu.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import peltetix.niuniu.R;
import peltetix.niuniu.activity.me.ShareActivity;
import peltetix.niuniu.base.BaseActivity;

/**
 * 跟买技巧页面
 */
public class FollowBuyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_buy);
		initView();
		setData();
		setListener();
	}

	private void setListener() {

		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FollowBuyActivity.this,
						ShareActivity.class);
				startActivity(intent);
				// Replaces the default activity transition with the platform's fade-in and
				// fade-out animations.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}

	private void setData() {

	}

	private void initView() {
		initTitle();
		// setBounds gives the drawable its intrinsic size; setCompoundDrawables draws nothing for
		// a drawable that has no bounds.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_share);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_right.setCompoundDrawables(null, null, drawable, null);
		btn_right.setText("");
		Drawable drawables = getResources().getDrawable(R.drawable.iv_back);
		drawables.setBounds(0, 0, drawables.getMinimumWidth(),
				drawables.getMinimumHeight());
		btn_left.setCompoundDrawables(drawables, null, null, null);
		tx_title.setText("跟买技巧");

		// The left button is labelled with the discover section's name rather than "返回" as on the
		// list screens.
		btn_left.setText("发现");

	}
}
