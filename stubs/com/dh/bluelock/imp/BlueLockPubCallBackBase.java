// Stand-in for the vendor's BLE lock library (no Bluetooth lock here): the callbacks it reports on.
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public abstract class BlueLockPubCallBackBase {

	public abstract void scanDeviceCallBack(LEDevice device, int what, int rssi);

	public abstract void connectDeviceCallBack(int what, int arg);

	public abstract void disconnectDeviceCallBack(int what, int arg);

	public abstract void openCloseDeviceCallBack(int what, int argv, String... obj);
}
