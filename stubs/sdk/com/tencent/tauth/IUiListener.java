// A stand-in for the Tencent QQ SDK's IUiListener (QQ sign-in and QQ chat answers): not the SDK itself.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
