/*
 * Relays lock events from the base callback class to each enabled DMSCallBack in
 * pub.resultCallBackList, which maps every callback to a flag. A callback whose onOpenLockResult
 * throws has its flag set to false and is skipped from then on. A scan only sets a flag on pub,
 * and connect events reach callbacks only for code -6, with argv 0 and an empty device.
 */
package com.dh.bluelock.libtest.common;

import android.util.Log;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

public final class DMSPubLockCallBack extends BlueLockPubCallBackBase {

	final DMSPub pub;

	public DMSPubLockCallBack(DMSPub pubGiven) {
		pub = pubGiven;
	}

	@Override
	public final void scanDeviceCallBack(LEDevice device, int what, int rssi) {

		pub.hasScannedDaHaoLock = true;

	}

	@Override
	public final void connectDeviceCallBack(int what, int arg) {

		if (-6 == what) {

			try {
				for (DMSCallBack callBack : pub.resultCallBackList.keySet()) {

					if (pub.resultCallBackList.get(callBack)) {

						try {

							callBack.onOpenLockResult(what, 0, "");

						} catch (Exception e) {
							pub.resultCallBackList.put(callBack, false);
						}

					}

				}
			} catch (Exception e) {
			}

		}

	}

	@Override
	public final void disconnectDeviceCallBack(int what, int arg) {

	}

	@Override
	public final void openCloseDeviceCallBack(int what, int argv, String... obj) {

		// With no varargs the callbacks get an empty device id instead of null.
		String device = "";

		if (obj != null && obj.length > 0) {
			Log.e(pub.TAG, " ============device Id: " + obj[0]);
			device = obj[0];
		}

		try {
			for (DMSCallBack callBack : pub.resultCallBackList.keySet()) {

				if (pub.resultCallBackList.get(callBack)) {

					try {

						callBack.onOpenLockResult(what, argv, device);

					} catch (Exception e) {
						pub.resultCallBackList.put(callBack, false);
						e.printStackTrace();
					}

				}

			}
		} catch (Exception e) {
		}

	}

}
