// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar); not the real SDK.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	static String registrationId = "";

	/** "" until PushAgent.enable has registered the device; never null. */
	public static String getRegistrationId(Context context) {
		return registrationId;
	}
}
