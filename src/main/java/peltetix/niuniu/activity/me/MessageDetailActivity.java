/*
 * Shows one message, chosen by the "id" string extra, as a title, a time and an HTML body.
 * getMsgDetail posts the customer and message id; on success it fills the views through
 * setDetailData and only then calls messageRead, so a message is reported as read only after its
 * detail has loaded. Leaving by the title's left button or by the back key both finish with result
 * code 1 for the caller.
 */
package peltetix.niuniu.activity.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import peltetix.niuniu.R;
import peltetix.niuniu.base.BaseActivity;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.WebServiceParams;
import peltetix.niuniu.net.WebServiceTask;
import peltetix.niuniu.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

	TextView tv_message_title;
	TextView tv_message_time;
	WebView wv_content;
	String public_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initView();
		setListener();
		getMsgDetail();

	}

	/**
	 * Malformed JSON or an absent key makes org.json throw JSONException, which is caught and
	 * printed, so the views stay empty and no read report is sent.
	 */
	private void getMsgDetail() {
		WebServiceParams params = new WebServiceParams();
		Gson gson = new GsonBuilder().create();
		params.setUrl("/rest/customer/message/detail");

		Map<String, String> map = new HashMap<String, String>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("msg_id", getIntent().getStringExtra("id"));
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {

			@Override
			public void onGetResult(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					String msg = json.getString("msg");
					if (code.equals("0000")) {
						JSONObject data = json.getJSONObject("data");
						setDetailData(data);
						messageRead();//消息已读
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		new WebServiceTask(this).execute(params);

	}

	//消息阅读
	public void messageRead() {
		WebServiceParams params = new WebServiceParams();
		params.setUrl("/rest/customer/message/read");
		Map<String, String> map = new HashMap<>();
		map.put("customer_no", BaseInfo.customer_no);
		map.put("msg_id",getIntent().getStringExtra("id") );
		map.put("msg_type", "");
		
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		params.jsonDatas = gson.toJson(map);
		params.listener = new WebServiceTask.OnResultListener() {
			
			@Override
			public void onGetResult(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String code = jsonObj.getString("code");
					String msg = jsonObj.getString("msg");
					if(code.equals("0000")){
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new WebServiceTask(this).execute(params);
		
	}

	protected void setDetailData(JSONObject data) throws JSONException {
		
		// A title that StringUtils.isNull rejects is shown as an empty string instead of the value
		// that came back.
		if(!StringUtils.isNull(data.getString("title"))){
		tv_message_title.setText(data.getString("title"));}else{
			tv_message_title.setText("");
		}
		// With a null base URL the HTML is loaded as given; declaring the content as text/html in
		// utf-8 lets non-ASCII text render as sent.
		wv_content
		.loadDataWithBaseURL(null,data.getString("content"), "text/html", "utf-8",null);
		
		// publish_time is shown exactly as the server formats it.
		tv_message_time.setText(data.getString("publish_time"));
	}

	private void initView() {

		initTitle();

		tx_title.setText("消息详情");
		btn_right.setText("");
		btn_left.setText("返回");

		Drawable left = getResources().getDrawable(R.drawable.iv_back);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		btn_left.setCompoundDrawables(left, null, null, null);

		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		wv_content = (WebView) findViewById(R.id.message_content);

	}

	private void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MessageDetailActivity.this.setResult(1);
				MessageDetailActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press of a held back key acts; other keys and
		// repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MessageDetailActivity.this.setResult(1);
			MessageDetailActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
