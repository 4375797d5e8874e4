// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent); not the real SDK.
// enable() registers a locally generated device token; no push server is contacted. deliver() is the push channel:
// a message for this device's token starts the service class the app registered, with the message JSON in "body".
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private Class<? extends UmengBaseIntentService> serviceClass;
	private Context context;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** Hands a push message (JSON) for the device token to the registered service, as the SDK does on its arrival. */
	public static synchronized void deliver(String deviceToken, String body) {
		if (instance == null || instance.serviceClass == null || !deviceToken.equals(UmengRegistrar.registrationId)) return;
		instance.context.startService(new Intent(instance.context, instance.serviceClass).putExtra("body", body));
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
