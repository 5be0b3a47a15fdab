/*
 * Static helpers for this package: multi-format date parsing, background HTTP posts through
 * HttpPostTask, hex digests, MD5 signatures over sorted parameters and thin wrappers around
 * AesCipher. The three getEDPart methods together name the transformation AesCipher builds when
 * its class loads.
 */
package com.dh.bluelock.libtest.common;

import android.os.Handler;

import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

public class Utils {

	/**
	 * DateUtils.parseDate tries these in order, and the first pattern that parses the whole string
	 * wins.
	 */
	private static String[] parsePatterns = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM", "yyyy/MM/dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM", "yyyy.MM.dd", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss",
			"yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd HH:mm", "yyyy.MM", "HH:mm:ss", "yyyyMMddHHmmss", "yyyyMMdd" };

	/**
	 * Null input, or text matching no pattern, gives null rather than an exception.
	 */
	public static Date parseDate(Object str) {
		if (str == null) {
			return null;
		}
		try {
			return DateUtils.parseDate(str.toString(), parsePatterns);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Each call starts its own thread, so several posts can run at once; the result arrives later
	 * on the handler's thread, tagged with what.
	 */
	@SuppressWarnings("rawtypes")
	public static void updateData(String url, int what, Map params, Handler handler) {
		Thread httpTask = new Thread(new HttpPostTask(url, params, what, handler));
		httpTask.start();
	}

	/**
	 * Hashes the UTF-8 bytes of str with the given digest algorithm and
	 * returns the digest as upper-case hex.
	 */
	public static String encode(String algorithm, String str) {
		if (str == null) {
			return null;
		}
		// An unknown algorithm returns "" rather than null or an exception.
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(str.getBytes("utf-8"));
			return bytes2HexString(messageDigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Two upper-case digits per byte, so a 16-byte MD5 digest becomes 32 characters.
	 */
	public static String bytes2HexString(byte[] bytes) {
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				hexString = '0' + hexString;
			}
			result += hexString.toUpperCase();
		}
		return result;
	}

	/**
	 * Keys sort in String order, so upper-case letters come before lower-case, and pairs with null
	 * or empty values are skipped. The map {b=2, a=1, c=""} hashes the text "a=1&b=2".
	 */
	public static String generateMD5signNoAPPkey(String appKey, Map<String, String> param) {

		Set<String> keySet = param.keySet();
		List<String> keyList = new ArrayList<String>(keySet);
		Collections.sort(keyList);

		String plainTxt = "";
		for (int i = 0; i < keyList.size(); i++) {
			if (param.get(keyList.get(i)) == null || param.get(keyList.get(i)).isEmpty()) {
				continue;
			}
			if (!plainTxt.isEmpty()) {
				plainTxt = plainTxt + "&" + keyList.get(i) + "=" + param.get(keyList.get(i));
			} else {
				plainTxt = keyList.get(i) + "=" + param.get(keyList.get(i));
			}
		}

		return Utils.encode("MD5", plainTxt).toUpperCase();
	}

	public static String generateMD5sign(String appKey, Map<String, String> param) {

		Set<String> keySet = param.keySet();
		List<String> keyList = new ArrayList<String>(keySet);
		Collections.sort(keyList);

		String plainTxt = "";
		for (int i = 0; i < keyList.size(); i++) {
			if (param.get(keyList.get(i)) == null || param.get(keyList.get(i)).isEmpty()) {
				continue;
			}
			if (!plainTxt.isEmpty()) {
				plainTxt = plainTxt + "&" + keyList.get(i) + "=" + param.get(keyList.get(i));
			} else {
				plainTxt = keyList.get(i) + "=" + param.get(keyList.get(i));
			}
		}

		// With that same map and appKey k this gives "a=1&b=2&APPKEY=k"; if every value was empty
		// the text starts with "&APPKEY=".
		plainTxt = plainTxt + "&APPKEY=" + appKey;

		return Utils.encode("MD5", plainTxt).toUpperCase();
	}

	public static String getEDPart01() {
		return "AES";
	}

	public static String getEDPart02() {
		return "ECB";
	}

	public static String getEDPart03() {
		return "NoPadding";
	}

	public static String aesEncrypt(String toEncode, String keyHex) {
		return AesCipher.encrypt(toEncode, keyHex);
	}

	public static String aesDecrypt(String toDecode, String keyHex) {
		return AesCipher.decrypt(toDecode, keyHex);
	}

	public static void main(String[] args) {

		// The key is 32 hex digits, so after the pair swap it is a 16-byte key, and the input is
		// one 16-byte block. The printed result is hex, or an empty line on failure.
		String toDecode = "623D61218119A8C8D1DE98BE47F3FFB2";

		String keyHex = "3DDEB0516A63452790BFFF39F42BA7A7";

		String src = aesDecrypt(toDecode, keyHex);

		System.out.println(src);

	}

}
