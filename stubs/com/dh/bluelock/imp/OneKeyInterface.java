// Stand-in for the vendor's BLE lock library (no Bluetooth lock here).
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public interface OneKeyInterface {

	void oneKeyOpenDevice(LEDevice device, String deviceId, String devicePsw);
}
