// Stand-in for the Tencent open SDK (com.tencent.tauth.UiError); not the real SDK.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "errorCode: " + errorCode + ", errorMsg: " + errorMessage;
	}
}
