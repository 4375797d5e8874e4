// Stand-in for the Tencent open SDK (com.tencent.connect.UserInfo); not the real SDK.
// getUserInfo() answers with testInfo (nickname, figureurl_qq_2, gender) instead of asking a server.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/** The profile getUserInfo answers with; null answers onError. Tests may replace it. */
	public static JSONObject testInfo = info("QQ用户", "", "男");

	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public static JSONObject info(String nickname, String figureurl, String gender) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("nickname", nickname);
			json.put("figureurl_qq_2", figureurl);
			json.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (testInfo == null || token.getOpenId() == null) {
					listener.onError(new UiError(-1, "not signed in"));
				} else {
					listener.onComplete(testInfo);
				}
			}
		});
	}
}
