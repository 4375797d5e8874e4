// Stand-in for WeChat's sign-in screen; not WeChat. A plain screen that answers the waiting listener with
// testIdentity and closes, so the screen that started it resumes as after the trip to WeChat.
package com.tencent.mm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLoginActivity extends Activity {
	public interface Listener {
		void onComplete(JSONObject identity);
	}

	/** The identity a WeChat sign-in answers with (openid, nickname, sex, headimgurl). Tests may replace it. */
	public static JSONObject testIdentity = identity("STANDIN00000000000000000000WX1", "微信用户", "1", "");
	/** Who gets the answer; set before this screen is started. */
	public static Listener listener;

	public static JSONObject identity(String openid, String nickname, String sex, String headimgurl) {
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openid);
			json.put("nickname", nickname);
			json.put("sex", sex);
			json.put("headimgurl", headimgurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("微信登录");
		setContentView(text);
		listener.onComplete(testIdentity);
		finish();
	}
}
