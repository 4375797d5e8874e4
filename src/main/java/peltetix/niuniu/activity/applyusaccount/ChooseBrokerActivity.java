/*
 * Shows the broker list and hands off to the bind page. onCreate binds the views, attaches a
 * ChooseBkAdapter and then sets the click listener. Every row opens LoginBrokerActivity the same
 * way, with no extras, so that page fills its account field from saved preferences.
 */
package peltetix.niuniu.activity.applyusaccount;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import peltetix.niuniu.R;
import peltetix.niuniu.adapter.ChooseBkAdapter;
import peltetix.niuniu.base.BaseActivity;

/**
 * 选择经纪商
 */
public class ChooseBrokerActivity extends BaseActivity{
	ListView lv_brokers;
	ChooseBkAdapter bksAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_choosebroker);
		initView();
		// Must follow initView, because that is where lv_brokers is assigned; swapping the two
		// calls would call setAdapter on null.
		setData();
		setListener();
	}
	private void setListener() {
		lv_brokers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is not passed on, so which broker was tapped does not reach
				// the next page.
				Intent intent = new Intent(ChooseBrokerActivity.this,LoginBrokerActivity.class);
				startActivity(intent);
			}
		});
	}
	private void setData() {
		bksAdapter = new ChooseBkAdapter(this);
		lv_brokers.setAdapter(bksAdapter);
	}
	private void initView() {
		initTitle();
		tx_title.setText("选择券商");
		btn_left.setText("返回");
		btn_right.setText("");
		tx_title.setTextColor(Color.parseColor("#ffffff"));
		btn_left.setTextColor(Color.parseColor("#ffffff"));
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_left.setCompoundDrawables(drawable, null, null, null);
		
		rl_headbackground.setBackgroundColor(Color.parseColor("#7D59C8"));
		lv_brokers = (ListView) findViewById(R.id.lv_brokers);
	}
}
