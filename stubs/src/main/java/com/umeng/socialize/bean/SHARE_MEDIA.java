// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA); not the real SDK.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
