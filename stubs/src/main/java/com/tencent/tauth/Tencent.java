// Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent); not the real SDK.
// No QQ client or server is involved: login() answers the listener with testIdentity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The identity a QQ sign-in answers with (openid, access_token, expires_in); null answers onCancel. Tests may replace it. */
	public static JSONObject testIdentity = identity("STANDIN0000000000000000000000QQ1", "STANDINACCESSTOKEN0001", "7776000");

	private QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public static JSONObject identity(String openid, String accessToken, String expiresIn) {
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openid);
			json.put("access_token", accessToken);
			json.put("expires_in", expiresIn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (testIdentity == null) {
					listener.onCancel();
				} else {
					listener.onComplete(testIdentity);
				}
			}
		});
		return 0;
	}

	/** The stand-in login answers directly, so there is never an activity result to handle. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void logout(Context context) {
		qqToken.setOpenId(null);
		qqToken.setAccessToken(null, null);
	}
}
