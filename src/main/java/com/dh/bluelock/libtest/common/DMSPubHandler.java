/*
 * Runs on the Handler's looper thread and passes each result string to a DMSPub parser chosen by
 * msg.what: 1 goes to parseToken, 2 to parseKeyList, 3 to parseRemoteOpenLock, and any other code
 * is ignored.
 */
package com.dh.bluelock.libtest.common;

import android.os.Handler;
import android.os.Message;

final class DMSPubHandler extends Handler {

	final DMSPub pub;

	DMSPubHandler(DMSPub pubGiven) {
		this.pub = pubGiven;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);

		String resultStr = (String) msg.obj;

		switch (msg.what) {

		case 1:
			pub.parseToken(resultStr);
			break;

		case 2:
			pub.parseKeyList(resultStr);
			break;

		case 3:
			pub.parseRemoteOpenLock(resultStr);
			break;

		}
	}
}
