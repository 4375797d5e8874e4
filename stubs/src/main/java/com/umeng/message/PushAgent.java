// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent); not the real SDK.
// enable() registers a locally generated device token; no push server is contacted.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private Class<? extends UmengBaseIntentService> serviceClass;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (UmengRegistrar.registrationId.length() == 0) {
			UmengRegistrar.registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			callback.onRegistered(UmengRegistrar.registrationId);
		}
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
		serviceClass = clazz;
	}
}
