/*
 * Shows the identity verification layout with a title bar whose left button carries a back icon.
 * setData and setListener are empty, so this class loads no data and registers no taps of its own.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;

public class IdentityApproveActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_identity);
		initView();
		setData();
		setListener();
	}
	private void setListener(){
		
	}
	private void setData(){
		
	}
	private void initView(){
		initTitle();
		tx_title.setText("身份认证");
		btn_left.setText("账户安全");
		btn_right.setText("");
		
		// Bounds must be set before setCompoundDrawables, or the icon is drawn with no size.
		Drawable mDrawable = getResources().getDrawable(R.drawable.iv_back);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		btn_left.setCompoundDrawables(mDrawable, null, null, null);
		
	}
}
