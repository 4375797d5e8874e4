// Stand-in for the Tencent open SDK (com.tencent.connect.auth.QQToken); not the real SDK.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;
	private String expiresIn;

	public QQToken(String appId) {
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getOpenId() {
		return openId;
	}
}
