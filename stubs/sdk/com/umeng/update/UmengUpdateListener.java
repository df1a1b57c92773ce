// A stand-in for the Umeng update SDK's UmengUpdateListener: not the SDK itself.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 a newer version exists, 1 no update, 2 no Wi-Fi while Wi-Fi only, 3 timeout. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
