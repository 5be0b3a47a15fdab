// Stand-in for the vendor's BLE lock library (no Bluetooth lock here).
package com.dh.bluelock.imp;

import java.util.List;

public interface BlueLockPubImp {

	void addResultCallBack(BlueLockPubCallBackBase callBack);

	void setLockMode(int mode, List devices, boolean flag);
}
