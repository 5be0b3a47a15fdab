/*
 * Holds shared settings and codes: two mutable mode flags, result codes passed to DMSCallBack
 * listeners, the "failed" reply marker checked before parsing, and DMS endpoint paths appended to
 * the configured base URL.
 */
package com.dh.bluelock.libtest.common;

public class Constants {

	public static boolean isAdminMode = true;

	public static boolean isImportDMS = true;

	public static final int RESULT_FAIL = -1; // 失败

	public static final int RESULT_TOKEN_INVALID = -2; // TOKEN无效
	
	public final static String RESULT_FAIL_STR = "failed"; // 无结果回调
	
	public static final int RESULT_OK = 0; // 成功

	public static final String dmsUserLogin = "/dms/app/appLogin";
	
	public static final String dmsKeyList = "/dms/app/devicesList";

	public static final String dmsRemoteOpen = "/dms/app/remoteOpenLock";
	
	
	 public static final int MSG_WHAT_OPERATE_FAIL = 12;

}
