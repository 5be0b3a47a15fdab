/*
 * Drives DMSPub against an HttpServer that runs inside the test on a free localhost port. Each
 * test sets the reply body and status the server will send, calls DMSPub, then idles the
 * Robolectric main looper until the Listener has recorded the expected number of callbacks. The
 * server handler records the path and decoded form of the latest request, so tests can check the
 * endpoint, the fields and the MD5 SIGN. The lock-opening tests go through BlueLockPub, whose
 * callbacks come back within the call, so they need no waiting.
 */
package com.dh.bluelock.libtest.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DMSPub as an app's screen joins it, against an HTTP server inside the test. */
@RunWith(RobolectricTestRunner.class)
public class DMSPubTest {

	/**
	 * Shared with UtilsTest so that the passwords encrypted in key(), the SIGN checks and
	 * dmsPubInit all use one key.
	 */
	static final String APPKEY = UtilsTest.KEY;

	/** Records every callback as text. */
	static class Listener implements DMSCallBack {
		/**
		 * Kept in arrival order; tests compare whole lists, so both the order and the count of
		 * callbacks are checked.
		 */
		final List<String> calls = new ArrayList<>();

		public void onTokenCallBack(int result, String token) {
			calls.add("token " + result + " " + token);
		}

		public void onDMSKeyListCallBack(int result, List mList) {
			// Ids are joined with a leading space each, so an empty list gives "keys -1" with
			// nothing after it, as failedRequestsAndNonZeroResults expects.
			String ids = "";
			for (Object key : mList) {
				ids += " " + ((KeyObject) key).getKEYLOCKID();
			}
			calls.add("keys " + result + ids);
		}

		public void onOpenLockResult(int result, int status, String mac) {
			calls.add("open " + result + " " + status + " " + mac);
		}

		public void netWorkResult(int result) {
			calls.add("net " + result);
		}
	}

	HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile. It stays
	 * null until a request arrives, which withoutTokenNothingIsSent relies on.
	 */
	volatile String path;
	final Map<String, String> form = new ConcurrentHashMap<>();
	/**
	 * Read by the handler when it answers, so a change applies from the next request on; tests
	 * switch it between calls.
	 */
	volatile int status = 200;
	/**
	 * Must be set before any request reaches the server, since the handler turns it into the
	 * response bytes.
	 */
	volatile String reply;
	Application app = RuntimeEnvironment.getApplication();
	DMSPub pub;
	Listener listener = new Listener();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the chosen port is read back into the base URL
		// passed to dmsPubInit.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Cleared on each request, so form holds only the latest request's fields.
			form.clear();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				// The limit of 2 keeps any '=' inside a value as part of that value.
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "utf-8"), URLDecoder.decode(kv[1], "utf-8"));
			}
			path = exchange.getRequestURI().getPath();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		pub = DMSPub.instance(app);
		pub.dmsPubInit(app, "http://127.0.0.1:" + server.getAddress().getPort(), "app1", APPKEY, "alice", "pw1");
		pub.addResultCallBack(listener);
	}

	@After
	public void tearDown() {
		pub.removeResultCallBack(listener);
		server.stop(0);
	}

	/** Idles the main looper, where the replies arrive, until the listener has n calls. */
	void await(int n) throws InterruptedException {
		// After ten seconds the loop gives up. The assertion below then fails if too few callbacks
		// came, and also if more than n came.
		long end = System.currentTimeMillis() + 10000;
		while (listener.calls.size() < n && System.currentTimeMillis() < end) {
			// idle() runs the tasks queued on the main looper, where the replies are delivered;
			// without it the callbacks would never be recorded.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(n, listener.calls.size());
	}

	/**
	 * Eight fields are fixed to "1". KEY_ID is "K" plus the lock id, so L1 gives KL1, as
	 * remoteOpen checks. The password is stored AES-encrypted with APPKEY, and openLock must
	 * decrypt it back to the plain text.
	 */
	static JSONObject key(String lockId, String mac, String password) throws Exception {
		JSONObject key = new JSONObject();
		for (String field : new String[] { "KEYUSERID", "KEYACTIVEDATE", "KEYCANUSETIMES", "KEYLOCKNAME",
				"KEYUSERNAME", "KEYSTATUS", "ADMINUSERID", "KEYLOCKTYPE" }) {
			key.put(field, "1");
		}
		return key.put("KEY_ID", "K" + lockId).put("KEYLOCKID", lockId).put("KEYLOCKMAC", mac)
				.put("KEYLOCKPASSWORD", Utils.aesEncrypt(password, APPKEY));
	}

	void login() throws Exception {
		reply = "{\"result\":\"0\",\"token\":\"T1\"}";
		pub.loginDMS();
		// Waits for one more callback than already recorded, so login also works after earlier
		// calls, as in failedRequestsAndNonZeroResults.
		await(listener.calls.size() + 1);
	}

	@Test
	public void loginPostsSignedFormAndGivesToken() throws Exception {
		login();

		assertEquals("token 0 T1", listener.calls.get(0));
		assertEquals("/dms/app/appLogin", path);
		assertEquals("alice", form.get("USERNAME"));
		assertEquals("pw1", form.get("PASSWORD"));
		// SIGN is removed before the signature is recomputed, since it is computed over the other
		// fields only.
		String sign = form.remove("SIGN");
		assertEquals(Utils.generateMD5sign(APPKEY, form), sign);
	}

	@Test
	public void keyListGivesKeyObjects() throws Exception {
		login();
		reply = new JSONObject().put("result", "0").put("AppkeyList",
				new org.json.JSONArray().put(key("L1", "AA:01", "11112222")).put(key("L2", "AA:02", "33334444")))
				.toString();
		pub.getDMSKeyList();
		await(2);

		// The lock ids come out in the order of AppkeyList.
		assertEquals("keys 0 L1 L2", listener.calls.get(1));
		assertEquals("/dms/app/devicesList", path);
		assertEquals("T1", form.get("TOKEN"));
	}

	@Test
	public void remoteOpenPostsKeyIdAndGivesResult() throws Exception {
		login();
		reply = "{\"result\":\"0\"}";
		pub.openRemoteLock(new KeyObject(key("L1", "AA:01", "11112222")));
		await(2);

		assertEquals("net 0", listener.calls.get(1));
		assertEquals("/dms/app/remoteOpenLock", path);
		assertEquals("KL1", form.get("KEY_ID"));
		assertEquals("T1", form.get("TOKEN"));
		String sign = form.remove("SIGN");
		assertEquals(Utils.generateMD5sign(APPKEY, form), sign);
	}

	@Test
	public void failedRequestsAndNonZeroResults() throws Exception {
		// Trace: result "3" with status 200 gives "token 3 " with an empty token. Statuses 500 and
		// 202 both give -1, whatever the body. A later login then gives T1, the fifth and sixth
		// callbacks are -1 under status 500, and result "5" with status 200 is passed on as "net
		// 5".
		reply = "{\"result\":\"3\"}";
		pub.loginDMS();
		await(1);
		status = 500;
		pub.loginDMS();
		await(2);
		status = 202;
		pub.loginDMS();
		await(3);
		status = 200;
		login();
		status = 500;
		pub.getDMSKeyList();
		await(5);
		pub.openRemoteLock(new KeyObject(key("L1", "AA:01", "11112222")));
		await(6);
		status = 200;
		reply = "{\"result\":\"5\"}";
		pub.openRemoteLock(new KeyObject(key("L1", "AA:01", "11112222")));
		await(7);

		assertEquals(List.of("token 3 ", "token -1 ", "token -1 ", "token 0 T1", "keys -1", "net -1", "net 5"), listener.calls);
	}

	@Test
	public void withoutTokenNothingIsSent() throws Exception {
		// Calling parseToken with an empty token leaves DMSPub without one. Both requests then
		// report -2 and send nothing, so path stays null.
		pub.parseToken("{\"result\":\"0\",\"token\":\"\"}");
		pub.getDMSKeyList();
		pub.openRemoteLock(new KeyObject(key("L1", "AA:01", "11112222")));

		assertEquals(List.of("token 0 ", "keys -2", "net -2"), listener.calls);
		assertNull(path);
	}

	@Test
	public void removedListenersAreSkippedAndPurgedAndThrowingOnesFlagged() throws Exception {
		// A removed callback gets nothing. A throwing one does not stop listener from being called
		// but is marked false in resultCallBackList. Both stay as keys until dmsPubInit runs
		// again, which leaves only listener.
		Listener removed = new Listener();
		pub.addResultCallBack(removed);
		pub.removeResultCallBack(removed);
		DMSCallBack throwing = new Listener() {
			public void onDMSKeyListCallBack(int result, List mList) {
				throw new IllegalStateException();
			}
		};
		pub.addResultCallBack(throwing);
		pub.parseToken("{\"result\":\"0\",\"token\":\"\"}");
		pub.getDMSKeyList();

		assertEquals(List.of("token 0 ", "keys -2"), listener.calls);
		assertTrue(removed.calls.isEmpty());
		assertFalse(pub.resultCallBackList.get(throwing));
		pub.dmsPubInit(app, "http://127.0.0.1:1", "app1", APPKEY, "alice", "pw1");
		assertEquals(List.of(listener), new ArrayList<>(pub.resultCallBackList.keySet()));
	}

	@Test
	public void openLockOpensANearbyKeyWithItsDecryptedPasswordOnly() throws Exception {
		List<String> reached = new ArrayList<>();
		BlueLockPub.bleLockInit(app).addResultCallBack(new BlueLockPubCallBackBase() {
			public void scanDeviceCallBack(LEDevice device, int what, int rssi) {
				reached.add(device.getDeviceId() + " " + device.getDeviceAddr() + " " + device.getDevicePsw());
			}

			public void connectDeviceCallBack(int what, int arg) {
			}

			public void disconnectDeviceCallBack(int what, int arg) {
			}

			public void openCloseDeviceCallBack(int what, int argv, String... obj) {
			}
		});
		// A key not marked nearby reaches neither the lock library nor the listener.
		pub.openLock(new KeyObject(key("L0", "AA:00", "00000000")));
		KeyObject nearBy = new KeyObject(key("L1", "AA:01", "11112222"));
		nearBy.setNearBy(true);
		// The lock library gets id L1, address AA:01 and the decrypted password, while the
		// listener's third argument is the lock id L1.
		pub.openLock(nearBy);

		assertEquals(List.of("open 0 0 L1"), listener.calls);
		assertEquals(List.of("L1 AA:01 11112222"), reached);
	}

	@Test
	public void autoOpenLockGivesAResultPerLockAndMinusSixForOneOutOfReach() throws Exception {
		DMSCallBack throwing = new Listener() {
			public void onOpenLockResult(int result, int status, String mac) {
				throw new IllegalStateException();
			}
		};
		pub.addResultCallBack(throwing);
		// Neither key is marked nearby, yet L1 opens. The key with an empty MAC gives -6 and an
		// empty third field. The throwing listener is still flagged false while listener gets both
		// results.
		pub.autoOpenLock(List.of(new KeyObject(key("L1", "AA:01", "11112222")),
				new KeyObject(key("L2", "", "33334444"))));

		assertEquals(List.of("open 0 0 L1", "open -6 0 "), listener.calls);
		assertFalse(pub.resultCallBackList.get(throwing));
	}
}
