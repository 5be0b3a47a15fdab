/*
 * Encrypts and decrypts hex strings with AES in the "AES/ECB/NoPadding" mode that Utils spells
 * out. Both public methods parse the hex key and swap each adjacent byte pair to form the real
 * key. They then re-init the one shared static Cipher and return upper-case hex. Any failure is
 * printed and yields "".
 */
package com.dh.bluelock.libtest.common;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("restriction")
public final class AesCipher {

	/**
	 * Stays null if getInstance fails; init then throws inside the caught block, so both methods
	 * return "".
	 */
	private static Cipher cipher = null;
	private static byte [] keyBytes = null;

	static {

		try {
			cipher = Cipher.getInstance(Utils.getEDPart01() + "/" + Utils.getEDPart02() + "/" + Utils.getEDPart03());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hex转换成bytes
	 */
	private static byte[] hexToBytes(String hexString) {

		byte[] byteout = new byte[hexString.length() / 2];

		byte[] input = hexString.getBytes();

		for (int n = 0; n < input.length / 2; n++) {

			byte nib1 = input[2 * n];

			byte nib2 = input[2 * n + 1];

			// For "A5": 'A' decodes to 10 and shifts to 0xA0, and '5' gives 5; the bits never
			// overlap, so XOR gives 0xA5. An odd trailing digit is dropped, and a non-hex digit
			// makes decode throw.
			byte b = (byte) (Byte.decode("0x" + new String(new byte[] { nib1 })).byteValue() << 4);

			byte c = Byte.decode("0x" + new String(new byte[] { nib2 })).byteValue();

			// 把高4位与低4位合并

			byteout[n] = (byte) (b ^ c);

		}

		return byteout;
	}

	/**
	 * bytes转换成Hex
	 */
	private static String bytesToHex(byte[] bytes) {

		String result = "";

		for (int i = 0; i < bytes.length; i++) {

			// & 0xFF maps a negative byte such as -1 to 255, giving "FF"; a single digit gets a
			// leading zero, so 10 becomes "0A".
			String hexString = Integer.toHexString(bytes[i] & 0xFF);

			if (hexString.length() == 1) {

				hexString = '0' + hexString;

			}

			result += hexString.toUpperCase();

		}

		return result;
	}

	public static String encrypt(String toEncode, String keyHex) {

		byte[] tke = hexToBytes(keyHex);

		byte[] k = new byte[tke.length];

		// swap each pair of key bytes
		for (int i = 0; i < tke.length; i = i + 2) {
			
			// Needs an even byte count or tke[i + 1] overruns; 01 02 03 04 becomes 02 01 04 03.
			k[i] = tke[i + 1];

			k[i + 1] = tke[i];

		}

		String src = toEncode;

		// pad with zero bytes up to a whole 16-byte block
		int remainder = (src.length() / 2) % 16;

		// A hex length of 20 is 10 bytes, so the remainder is 10 and six "00" pairs bring it to 16
		// bytes, as NoPadding needs whole blocks.
		if (remainder != 0) {

			for (int i = 0; i < 16 - remainder; i++) {

				src = src + "00";

			}

		}

		byte[] encrypted = null;

		try {

			SecretKeySpec skeySpec = new SecretKeySpec(k, "AES");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			encrypted = cipher.doFinal(hexToBytes(src));

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null == encrypted ? "" : bytesToHex(encrypted);
	}

	public static String decrypt(String toDecode, String keyHex) {

		byte[] tke = hexToBytes(keyHex);

		byte[] k = new byte[tke.length];

		// swap each pair of key bytes
		for (int i = 0; i < tke.length; i = i + 2) {
			
			
			k[i] = tke[i + 1];

			k[i + 1] = tke[i];
		}

		// Input must be whole 16-byte blocks or doFinal throws; zero padding added by encrypt
		// stays in the hex result.
		byte[] crypted = hexToBytes(toDecode);

		String result = "";

		try {

			SecretKeySpec skeySpec = new SecretKeySpec(k, "AES");

			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			byte[] original = cipher.doFinal(crypted);

			result = bytesToHex(original);

		} catch (Exception e) {

			e.printStackTrace();

		}
		return result;
	}

}
