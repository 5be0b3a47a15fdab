// Stand-in for the vendor's BLE lock library: no Bluetooth lock can be had here, so a device with
// an address counts as reached and opened at once, and one without an address can't be connected.
package com.dh.bluelock.pub;

import android.content.Context;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueLockPub implements BlueLockPubImp, OneKeyInterface {

	private static BlueLockPub blueLockPub;

	private final List<BlueLockPubCallBackBase> callBacks = new CopyOnWriteArrayList<>();
	private int lockMode;
	private List lockList = new ArrayList();

	public static synchronized BlueLockPub bleLockInit(Context context) {
		if (blueLockPub == null) {
			blueLockPub = new BlueLockPub();
		}
		return blueLockPub;
	}

	@Override
	public void addResultCallBack(BlueLockPubCallBackBase callBack) {
		callBacks.add(callBack);
	}

	@Override
	public void setLockMode(int mode, List devices, boolean flag) {
		lockMode = mode;
		lockList = devices;
	}

	@Override
	public void oneKeyOpenDevice(LEDevice device, String deviceId, String devicePsw) {
		// mode 2 opens the device given, mode 3 each device of the list set with the mode
		List devices = lockMode == 2 ? Collections.singletonList(device) : lockList;
		for (Object each : devices) {
			LEDevice lock = (LEDevice) each;
			for (BlueLockPubCallBackBase callBack : callBacks) {
				if (lock.getDeviceAddr() == null || lock.getDeviceAddr().isEmpty()) {
					callBack.connectDeviceCallBack(-6, 0);
				} else {
					callBack.scanDeviceCallBack(lock, 0, lock.getRssi());
					callBack.openCloseDeviceCallBack(0, 0, lock.getDeviceId());
				}
			}
		}
	}
}
