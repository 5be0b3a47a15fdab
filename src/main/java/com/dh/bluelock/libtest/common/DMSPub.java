/*
 * Connects an app to the DMS server and to the Bluetooth lock library through one shared instance.
 * After dmsPubInit stores the server settings, loginDMS requests a token, and getDMSKeyList and
 * openRemoteLock send signed requests that carry it. Each reply string is turned by parseToken,
 * parseKeyList or parseRemoteOpenLock into calls on the registered DMSCallBack listeners. openLock
 * and autoOpenLock turn KeyObject entries into LEDevice parameters for the lock library. Listeners
 * live in one map with a valid flag; removing a listener, or a callback that throws, only clears
 * the flag, and flagged entries are dropped on the next dmsPubInit.
 */
package com.dh.bluelock.libtest.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMSPub {

	final String TAG = DMSPub.class.getName();
	/**
	 * Message codes handed to Utils.updateData together with mHandler, one for each request kind:
	 * login, key list and remote open.
	 */
	protected final int MSG_WHAT_UPDATE_DMS_TOKEN = 1; // DMS TOKEN
	protected final int MSG_WHAT_UPDATE_DMS_KEY_LIST = 2; // DMS 蓝牙列表
	protected final int MSG_WHAT_REMOTE_OPEN_LOCK = 3; // DMS 远程开锁

	protected final int MSG_WHAT_OPERATE_FAIL = 12;

	private BlueLockPubImp blueLockPub;
	private DMSPubLockCallBack blueLockCallBack;

	private static DMSPub dmsPub = null;

	private Context mContext;

	/**
	 * Maps each listener to its valid flag. A ConcurrentHashMap lets the loops below change flags
	 * while iterating without a ConcurrentModificationException.
	 */
	ConcurrentHashMap<DMSCallBack, Boolean> resultCallBackList; // 回调监听列表
	private final boolean CALLBACK_VALID = true; // 有效回调
	private final boolean CALLBACK_INVALID = false; // 无效回调

	private String baseUrl;
	private String dmsUserToken;
	private String appId;
	private String appKey;
	private String userName;
	private String userPassword;


	boolean hasScannedDaHaoLock = false;

	/**
	 * Lazily creates the one shared instance; the Context from the first call is kept and the
	 * Context of any later call is ignored.
	 */
	public static DMSPub instance(Context pContext) {
		if (dmsPub == null) {
			dmsPub = new DMSPub(pContext);
		}
		return dmsPub;
	}

	public void dmsPubInit(Context mContext, String baseUrl, String appId, String appKey, String userName,
			String userPassword) {
		// Listeners flagged invalid are purged first. The settings stored next are read by
		// loginDMS, getDMSKeyList and openRemoteLock, so this must run before them.
		dmsPub.clsInvalidCallBack();
		dmsPub.initData(baseUrl, appId, appKey, userName, userPassword);

	}

	/**
	 * Initialises the lock library with the application context and registers a DMSPubLockCallBack
	 * holding this instance. The listener map and handler are built here, so they exist before any
	 * public method runs.
	 */
	private DMSPub(Context _context) {
		mContext = _context;
		blueLockPub = BlueLockPub.bleLockInit(mContext.getApplicationContext());
		blueLockCallBack = new DMSPubLockCallBack(this);
		blueLockPub.addResultCallBack(blueLockCallBack);

		resultCallBackList = new ConcurrentHashMap();
		initHandler();
	}

	private void initData(String baseUrl, String appId, String appKey, String userName, String userPassword) {

		this.baseUrl = baseUrl;
		this.appId = appId;
		this.appKey = appKey;
		this.userName = userName;
		this.userPassword = userPassword;

	}

	/** 登陆DMS平台,获取TOKEN */
	public void loginDMS() {
		Map map = new HashMap<>(); // post接口
		long time = System.currentTimeMillis();
		map.put("USERNAME", this.userName);
		map.put("PASSWORD", this.userPassword);
		map.put("APPID", this.appId);
		String phoneIp = "phoneIp";
		String PhoneID = "phoneId";
		map.put("PHONEIP", phoneIp);
		map.put("PHONEID", PhoneID);
		// NONCESTR is the current time in milliseconds as a decimal string.
		map.put("NONCESTR", time + "");
		// The signature is computed over the other entries before SIGN is added, so SIGN is not
		// part of its own input.
		String sign = Utils.generateMD5sign(appKey, map);
		map.put("SIGN", sign);
		Utils.updateData(baseUrl + Constants.dmsUserLogin, MSG_WHAT_UPDATE_DMS_TOKEN, map,
				mHandler);

	}

	/** 获取DMS平台该手机用户的蓝牙钥匙列表 */
	public void getDMSKeyList() {
		// Without a token no request is sent: each valid listener gets RESULT_TOKEN_INVALID with
		// an empty list, and a listener that throws is flagged invalid.
		if (null == dmsUserToken || dmsUserToken.isEmpty()) {
			Iterator iterator = resultCallBackList.keySet().iterator();
			List keyList = new ArrayList(); // 钥匙列表
			try {
				while (iterator.hasNext()) {
					DMSCallBack temp = (DMSCallBack) iterator.next();
					boolean isValid = resultCallBackList.get(temp);
					if (isValid) {
						try {
							temp.onDMSKeyListCallBack(Constants.RESULT_TOKEN_INVALID, keyList);
						} catch (Exception e) {
							resultCallBackList.put(temp, CALLBACK_INVALID);
						}

					}

				}
			} catch (Exception e) {
			}
		} else {
			// The same timestamp fills both NONCESTR and AT; SIGN is again added only after
			// signing the rest.
			String nonceStr = System.currentTimeMillis() + "";
			Map map = new HashMap<>(); // post接口
			map.put("APPID", appId);
			map.put("NONCESTR", nonceStr);
			map.put("AT", nonceStr);
			map.put("TOKEN", dmsUserToken);
			String sign = Utils.generateMD5sign(appKey, map);
			map.put("SIGN", sign);
			Utils.updateData(baseUrl + Constants.dmsKeyList, MSG_WHAT_UPDATE_DMS_KEY_LIST, map,
					mHandler);

		}
	}

	public String generateMD5sign(String appKey, Map params) {
		return Utils.generateMD5sign(appKey, params);
	}

	/** handler 初始化 */
	private void initHandler() {
		mHandler = new DMSPubHandler(this);
	}

	private Handler mHandler;

	/** 添加结果回调通知 */
	public void addResultCallBack(DMSCallBack temp) {
		// Listeners are matched by identity. A known one that was flagged invalid is flagged valid
		// again rather than added twice, and an unknown one is added as valid.
		try {
			Iterator iterator = resultCallBackList.keySet().iterator();
			while (iterator.hasNext()) {
				DMSCallBack tempCallBack = (DMSCallBack) iterator.next();
				boolean isValid = resultCallBackList.get(tempCallBack);
				if (tempCallBack == temp) {
					if (!isValid) {
						resultCallBackList.put(tempCallBack, CALLBACK_VALID);
					}
					return;
				}
			}
			resultCallBackList.put(temp, CALLBACK_VALID);
		} catch (Exception e) {
		}
	}

	/** 移除蓝牙锁结果回调，用户在退出Actitivy的时候需要调用 removeResultCallBack 方法移除回调接口 */
	public void removeResultCallBack(DMSCallBack temp) {
		// Only clears the flag. The entry stays in the map until clsInvalidCallBack runs from
		// dmsPubInit, and addResultCallBack can revive it until then.
		try {
			Iterator iterator = resultCallBackList.keySet().iterator();
			while (iterator.hasNext()) {
				DMSCallBack tempCallBack = (DMSCallBack) iterator.next();
				boolean isValid = resultCallBackList.get(tempCallBack);
				if (tempCallBack == temp) {
					if (isValid) {
						resultCallBackList.put(tempCallBack, CALLBACK_INVALID);
					}
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private void clsInvalidCallBack() {
		try {
			if (null != resultCallBackList) {
				// Entries are removed through the key-set iterator, which the concurrent map
				// supports while iterating.
				Iterator iterator = resultCallBackList.keySet().iterator();
				while (iterator.hasNext()) {
					DMSCallBack temp = (DMSCallBack) iterator.next();
					boolean isValid = resultCallBackList.get(temp);
					if (!isValid) {
						iterator.remove();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/** 获取user token */
	public String parseToken(String result) {
		// On the failure marker every valid listener gets RESULT_FAIL with an empty token, and
		// null is returned. Otherwise the reply's "result" string is parsed as an int, and only 0
		// also reads "token" and stores it in dmsUserToken for later requests. Example:
		// {"result":"0","token":"t1"} gives listeners (0, "t1") and returns "t1"; {"result":"3"}
		// gives (3, "") and returns ""; text that is not JSON keeps -1.
		String token = "";
		int resultCode = Constants.RESULT_FAIL;
		// The iterator is taken once; each call runs only one of the two notify loops, so it is
		// never walked twice.
		Iterator iterator = resultCallBackList.keySet().iterator();
		if (Constants.RESULT_FAIL_STR.equals(result)) {
			try {
				while (iterator.hasNext()) {
					DMSCallBack temp = (DMSCallBack) iterator.next();
					boolean isValid = resultCallBackList.get(temp);
					if (isValid) {
						try {
							temp.onTokenCallBack(resultCode, token);
						} catch (Exception e) {
							resultCallBackList.put(temp, CALLBACK_INVALID);
						}

					}

				}
			} catch (Exception e) {
			}
			return null;
		}
		try {
			JSONObject tokenJSON = new JSONObject(result);
			if (null != tokenJSON.getString("result")) {
				resultCode = Integer.parseInt(tokenJSON.getString("result"));
				if (resultCode == 0) {
					resultCode = Constants.RESULT_OK;
					token = tokenJSON.getString("token");
					this.dmsUserToken = token;
				}
			}
		} catch (Exception e) {
		}
		try {
			while (iterator.hasNext()) {
				DMSCallBack temp = (DMSCallBack) iterator.next();
				boolean isValid = resultCallBackList.get(temp);
				if (isValid) {
					try {
						temp.onTokenCallBack(resultCode, token);
					} catch (Exception e) {
						resultCallBackList.put(temp, CALLBACK_INVALID);
					}
				}

			}
		} catch (Exception e) {

		}
		return token;
	}

	public int parseKeyList(String result) {

		// Follows parseToken's pattern for the key list: the failure marker sends RESULT_FAIL with
		// an empty list. A result of 0 turns each AppkeyList entry into a KeyObject. An entry
		// whose constructor throws JSONException is skipped, so three entries with one bad one
		// give a list of two. Any other code is reported with an empty list, and the method
		// returns the code the listeners received.
		int resultCode = Constants.RESULT_FAIL; // 返回结果
		List keyList = new ArrayList(); // 钥匙列表
		Iterator iterator = resultCallBackList.keySet().iterator();
		if (Constants.RESULT_FAIL_STR.equals(result)) {
			try {
				while (iterator.hasNext()) {
					DMSCallBack temp = (DMSCallBack) iterator.next();
					boolean isValid = resultCallBackList.get(temp);
					if (isValid) {
						try {
							temp.onDMSKeyListCallBack(resultCode, keyList);
						} catch (Exception e) {
							resultCallBackList.put(temp, CALLBACK_INVALID);
						}

					}

				}
			} catch (Exception e) {
			}
			return resultCode;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (null != jsonObject.getString("result")) {
				resultCode = Integer.parseInt(jsonObject.getString("result"));
				if (resultCode == 0) {
					resultCode = Constants.RESULT_OK;
					JSONArray AppkeyList = jsonObject.getJSONArray("AppkeyList");
					if (null != AppkeyList) {
						for (int i = 0; i < AppkeyList.length(); i++) {
							try {
								KeyObject tempKey = new KeyObject(AppkeyList.getJSONObject(i));
								keyList.add(tempKey);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			while (iterator.hasNext()) {
				DMSCallBack temp = (DMSCallBack) iterator.next();
				boolean isValid = resultCallBackList.get(temp);
				if (isValid) {
					try {
						temp.onDMSKeyListCallBack(resultCode, keyList);
					} catch (Exception e) {
						resultCallBackList.put(temp, CALLBACK_INVALID);
					}
				}

			}
		} catch (Exception e) {
		}
		return resultCode;
	}

	/** 手动打开锁 */
	public void openLock(KeyObject key) {
		// A key that is not nearby is skipped silently, and no listener is told.
		if (!key.isNearBy()) // 不在附近，直接返回
			return; 
		blueLockPub.setLockMode(2, null, false); // 手动开锁模式
		LEDevice device; // 开锁所用参数
		device = new LEDevice();
		device.setDeviceId(key.getKEYLOCKID());
		device.setDeviceAddr(key.getKEYLOCKMAC());
		// The lock password is the first eight characters of KEYLOCKPASSWORD decrypted with
		// appKey. A decrypted value shorter than eight characters throws
		// StringIndexOutOfBoundsException.
		device.setDevicePsw(Utils.aesDecrypt(key.getKEYLOCKPASSWORD(),appKey).substring(0, 8));
		// The cast that follows requires the lock library object to implement OneKeyInterface.
		Log.e(TAG, device.toString());
		((OneKeyInterface) blueLockPub).oneKeyOpenDevice(device, device.getDeviceId(), device.getDevicePsw());

	}

	/** 自动批量打开锁 */
	public void autoOpenLock(List keyList) {
		hasScannedDaHaoLock = false;
		// Each KeyObject becomes an LEDevice with its lock id, MAC and eight-character decrypted
		// password. The raw password set first is replaced, and every device starts with an RSSI
		// of -100.
		List lockList = new ArrayList();
		for (int i = 0; i < keyList.size(); i++) {
			LEDevice device;
			device = new LEDevice();
			device.setDeviceId(((KeyObject) keyList.get(i)).getKEYLOCKID());
			device.setDevicePsw(((KeyObject) keyList.get(i)).getKEYLOCKPASSWORD());
			device.setDeviceAddr(((KeyObject) keyList.get(i)).getKEYLOCKMAC());
			device.setDevicePsw(Utils.aesDecrypt(((KeyObject) keyList.get(i)).getKEYLOCKPASSWORD(),appKey).substring(0, 8));
			device.setRssi(-100);
			lockList.add(device);
		}

		// Mode 3 hands the whole list to the library, so the open call after it passes nulls
		// instead of one device. An empty key list still sets the mode, with an empty list.
		blueLockPub.setLockMode(3, lockList, false);

		((OneKeyInterface) blueLockPub).oneKeyOpenDevice(null, null, null);
	}

	/**
	 * Gives valid listeners netWorkResult with the code of the reply, RESULT_FAIL when the
	 * request failed.
	 */
	public int parseRemoteOpenLock(String result) {
		// A reply with no numeric "result" field, or one that is not JSON, keeps RESULT_FAIL.
		int resultCode = Constants.RESULT_FAIL;
		if (!Constants.RESULT_FAIL_STR.equals(result)) {
			try {
				resultCode = Integer.parseInt(new JSONObject(result).getString("result"));
			} catch (Exception e) {
			}
		}
		netWorkResult(resultCode);
		return resultCode;
	}

	/** Listeners that throw are flagged invalid. */
	private void netWorkResult(int resultCode) {
		Iterator iterator = resultCallBackList.keySet().iterator();
		while (iterator.hasNext()) {
			DMSCallBack temp = (DMSCallBack) iterator.next();
			if (resultCallBackList.get(temp)) {
				try {
					temp.netWorkResult(resultCode);
				} catch (Exception e) {
					resultCallBackList.put(temp, CALLBACK_INVALID);
				}
			}
		}
	}

	/** 远程开锁 */
	public void openRemoteLock(KeyObject key) {
		// Without a token no request is sent; valid listeners get RESULT_TOKEN_INVALID.
		if (null == dmsUserToken || dmsUserToken.isEmpty()) {
			netWorkResult(Constants.RESULT_TOKEN_INVALID);
		} else {
			String nonceStr = System.currentTimeMillis() + "";
			Map map = new HashMap<>(); // post接口
			map.put("APPID", appId);
			map.put("NONCESTR", nonceStr);
			map.put("AT", nonceStr);
			map.put("TOKEN", dmsUserToken);
			// KEY_ID is added before signing, so the key id is covered by SIGN. The other fields
			// are the same as in getDMSKeyList.
			map.put("KEY_ID", key.getKEY_ID());
			map.put("SIGN", generateMD5sign(appKey, map));
			Utils.updateData(baseUrl + Constants.dmsRemoteOpen, MSG_WHAT_REMOTE_OPEN_LOCK, map,
					mHandler);
		}
	}

}
