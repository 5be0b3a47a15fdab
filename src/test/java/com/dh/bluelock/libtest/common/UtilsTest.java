/*
 * Pins down Utils' signing, AES cipher, sample output and date parsing against values computed
 * independently with MessageDigest and Cipher, so each assertion fixes the exact output format,
 * such as uppercase hex.
 */
package com.dh.bluelock.libtest.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class UtilsTest {

	static final String KEY = "00112233445566778899AABBCCDDEEFF";
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	/**
	 * Gives uppercase hex of the UTF-8 bytes, the form in which Utils' signatures are compared.
	 */
	static String md5(String text) throws Exception {
		return HEX.formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
	}

	@Test
	public void signsSortedNonEmptyParams() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("NONCESTR", "17");
		params.put("APPID", "app");
		params.put("TOKEN", "");
		params.put("PHONEIP", null);

		// Keys are sorted and the empty TOKEN and null PHONEIP are dropped, giving
		// "APPID=app&NONCESTR=17", and the signing key is appended as APPKEY=secret. The NoAPPkey
		// variant hashes the same string without that suffix.
		assertEquals(md5("APPID=app&NONCESTR=17&APPKEY=secret"), Utils.generateMD5sign("secret", params));
		assertEquals(md5("APPID=app&NONCESTR=17"), Utils.generateMD5signNoAPPkey("secret", params));
	}

	@Test
	public void cipherIsAesEcbWithPairSwappedKeyAndZeroPadding() throws Exception {
		String encrypted = Utils.aesEncrypt("12345678", KEY);

		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		// The expected key is KEY with each pair of adjacent bytes swapped, so 00 11 becomes 11
		// 00.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.parseHex("11003322554477669988BBAADDCCFFEE"), "AES"));
		byte[] block = HEX.parseHex("12345678000000000000000000000000");
		assertEquals(HEX.formatHex(cipher.doFinal(block)), encrypted);
		// Decryption keeps the zero padding: 8 hex digits of input come back as the full 32-digit
		// block.
		assertEquals("12345678000000000000000000000000", Utils.aesDecrypt(encrypted, KEY));
	}

	@Test
	public void mainPrintsTheSampleDecrypted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			Utils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String line = printed.toString("utf-8").trim();

		assertEquals(32, line.length());
		// The printed line is checked by encrypting it again with that key, so only the round trip
		// is fixed.
		assertEquals("623D61218119A8C8D1DE98BE47F3FFB2", Utils.aesEncrypt(line, "3DDEB0516A63452790BFFF39F42BA7A7"));
	}

	@Test
	public void parsesListedPatternsOnly() {
		// GregorianCalendar's month is zero-based, so 11 matches the 12 in the text.
		assertEquals(new GregorianCalendar(2026, 11, 23).getTime(), Utils.parseDate("2026-12-23"));
		assertEquals(new GregorianCalendar(2026, 11, 23, 18, 5).getTime(), Utils.parseDate("2026/12/23 18:05"));
		assertNull(Utils.parseDate("23 December"));
	}
}
