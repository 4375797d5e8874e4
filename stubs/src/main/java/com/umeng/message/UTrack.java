// Stand-in for the Umeng push SDK (com.umeng.message.UTrack); not the real SDK. Clicks are not reported anywhere.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
	}
}
