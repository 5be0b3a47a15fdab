/*
 * Listener that DMSPub notifies; each method carries a result code, such as RESULT_OK or
 * RESULT_TOKEN_INVALID, plus its payload.
 */
package com.dh.bluelock.libtest.common;

import java.util.List;

public interface DMSCallBack {

	/** dms token回调 */
	public void onTokenCallBack(int result, String token);

	/** dms 蓝牙钥匙列表回调 */
	public void onDMSKeyListCallBack(int result, List mList);

	/** 蓝牙开锁的运行结果 */
	public void onOpenLockResult(int result, int status, String mac);

	/** 网络请求的结果 */
	public void netWorkResult(int result);

}
