package com.dh.bluelock.libtest.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, under Robolectric: log in to the DMS server named by -Ddms.url, fetch the
 * user's keys, open the first one remotely, then open each lock and all of them at once through
 * the lock library, printing every callback. The README gives the
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DMSPubExample {

	final List<Object> keys = new ArrayList<>();
	int calls;

	final DMSCallBack printer = new DMSCallBack() {
		public void onTokenCallBack(int result, String token) {
			calls++;
			System.out.println("token: result " + result + ", token " + token);
		}

		public void onDMSKeyListCallBack(int result, List mList) {
			calls++;
			System.out.println("key list: result " + result + ", " + mList.size() + " keys");
			keys.addAll(mList);
		}

		public void onOpenLockResult(int result, int status, String mac) {
			calls++;
			System.out.println("open lock: result " + result + ", status " + status + ", lock " + mac);
		}

		public void netWorkResult(int result) {
			calls++;
			System.out.println("remote open: result " + result);
		}
	};

	/** Idles the main looper, where the server's replies arrive, until one more callback. */
	void awaitCallBack() throws InterruptedException {
		int before = calls;
		for (int i = 0; i < 1000 && calls == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DMSPub pub = DMSPub.instance(app);
		pub.dmsPubInit(app, System.getProperty("dms.url"), System.getProperty("dms.appid"),
				System.getProperty("dms.appkey"), System.getProperty("dms.user"), System.getProperty("dms.password"));
		pub.addResultCallBack(printer);

		pub.loginDMS();
		awaitCallBack();
		pub.getDMSKeyList();
		awaitCallBack();
		for (Object each : keys) {
			KeyObject key = (KeyObject) each;
			System.out.println("key " + key.getKEY_ID() + ": lock " + key.getKEYLOCKID() + " " + key.getKEYLOCKNAME()
					+ ", MAC " + key.getKEYLOCKMAC());
		}
		if (keys.isEmpty()) {
			return;
		}
		pub.openRemoteLock((KeyObject) keys.get(0));
		awaitCallBack();
		// As the app's scan would, mark each key nearby; the lock library answers at once.
		for (Object each : keys) {
			((KeyObject) each).setNearBy(true);
			pub.openLock((KeyObject) each);
		}
		System.out.println("open all:");
		pub.autoOpenLock(keys);
	}
}
