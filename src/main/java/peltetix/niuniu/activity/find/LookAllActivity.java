/*
 * Sets up a screen titled 查看全部 whose left button shows a back arrow and the text 发现; its data and
 * listener steps are empty.
 */
package peltetix.niuniu.activity.find;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

/*
 * 发现的全部板块列表
 */
public class LookAllActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_lookall);
		initView();
		setData();
		setListener();
	}

	private void setListener() {
	}

	private void setData() {
	}

	private void initView() {
		initTitle();
		tx_title.setText("查看全部");
		btn_left.setText("发现");
		btn_right.setText("");
		// The bounds must be set before setCompoundDrawables, which draws the icon using them.
		Drawable d = getResources().getDrawable(R.drawable.iv_back);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_left.setCompoundDrawables(d, null, null, null);
	}
}
