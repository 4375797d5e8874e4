// Stand-in for the Umeng push SDK (com.umeng.message.IUmengRegisterCallback); not the real SDK.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
