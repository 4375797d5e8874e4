package peltetix.niuniu.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.WeixinLoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.ThirdInfoBean;

/**
 * Third-party sign-in and sharing over the SDK stand-ins in stubs/. No WeChat, QQ or Sina client
 * or server is contacted: a share is recorded in lastShare and acknowledged with a toast, and a
 * WeChat sign-in goes through the WeChat stand-in screen.
 */
public class ShareSNSUtil {
	public static final String QQ_APP_ID = "1000000000";
	public static Tencent mTencent;
	/** The last share, as "target|text|url". */
	public static String lastShare;

	private Activity activity;

	public interface OnOauthCompleteListener {
		void onOauthComplete(Bundle value);
	}

	public ShareSNSUtil(Activity activity) {
		this.activity = activity;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		}
	}

	public static ThirdInfoBean weixin(String openid, String nickname, String sex, String headimgurl) {
		ThirdInfoBean bean = new ThirdInfoBean();
		bean.source = "weixin";
		bean.openid = openid;
		bean.nickname = nickname;
		bean.sex = sex;
		bean.headimgurl = headimgurl;
		return bean;
	}

	public void loginQQ(IUiListener listener) {
		mTencent.login(activity, "all", listener);
	}

	/** The WeChat answer goes into BaseInfo.third, which LoginActivity.onResume picks up on the way back. */
	public void loginWithWeixin() {
		WeixinLoginActivity.listener = new WeixinLoginActivity.Listener() {
			@Override
			public void onComplete(JSONObject identity) {
				BaseInfo.third = weixin(identity.optString("openid"), identity.optString("nickname"),
						identity.optString("sex"), identity.optString("headimgurl"));
			}
		};
		activity.startActivity(new Intent(activity, WeixinLoginActivity.class));
	}

	public void shareWX(String text, int iconRes, boolean timeline, String url) {
		share(timeline ? "wxtimeline" : "wx", text, url);
	}

	public void shareQQZone(String text, String url) {
		share("qzone", text, url);
	}

	public void loginWithThirdparty(SHARE_MEDIA media, String uid, OnOauthCompleteListener listener) {
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onOauthComplete(value);
	}

	public void shareSNS(SHARE_MEDIA media, String uid, String text, int iconRes, String url) {
		share(media.name().toLowerCase(), text, url);
	}

	private void share(String target, String text, String url) {
		lastShare = target + "|" + text + "|" + url;
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
