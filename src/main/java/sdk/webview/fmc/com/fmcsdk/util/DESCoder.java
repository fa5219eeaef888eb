/*
 * Base64-encodes and decodes bytes by hand, encrypts and decrypts with DES, takes MD5 digests and
 * turns a file into Base64 text. Encoding looks each 6-bit group up in the alphabet array.
 * Decoding uses a 256-entry reverse table that the static block fills when the class loads, before
 * any method can run. encrypt and decrypt build their key the same way, from the Base64 bytes of
 * the key string through toKey, so one key string opens what it sealed. main runs a sample round
 * trip and prints each step to standard error.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密处理类
 */
public class DESCoder {
	/** 加密算法 */
	public static final String ALGORITHM = "DES";
	/** 密钥 */
	public static final String KEY = "EXAMPLEDESKEY";
	/**
	 * 摘要算法
	 * */
	public static final String KEY_MD5 = "MD5";

	/**
	 * DESKeySpec uses only the first 8 bytes of key and throws InvalidKeyException if there are
	 * fewer, so a key string of at least 5 characters is needed (5 bytes encode to 8 Base64
	 * bytes).
	 */
	private static Key toKey(byte[] key) throws Exception {
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey secretKey = keyFactory.generateSecret(dks);
		return secretKey;
	}
	
	/**
	 * A character's position in this array is the 6-bit value it encodes.
	 */
	private static final char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Maps a character code to its 6-bit value, or to -1 for characters outside the alphabet,
	 * which the decoder skips.
	 */
	private static final int[] base64DecodeTable = new int[256];
	static {
		Arrays.fill(base64DecodeTable, -1);
		for (int i = 0, iS = base64Alphabet.length; i < iS; i++)
			base64DecodeTable[base64Alphabet[i]] = (byte) i;
		// Padding maps to 0, so it counts as a valid character in the length check but adds no
		// bits.
		base64DecodeTable['='] = 0;
	}

	  /**
     * Encodes a string as Base64 text.
     * 
     * @param s a string to encode.
     * @return the Base64-encoded data as a byte array.
     */
	public static final byte[] encodeToBase64(String s) {
		// Null and empty input both give an empty array, never null.
		int iLen = s != null ? s.length() : 0;
		if (iLen == 0)
			return new byte[0];
		try {
			return encodeToBase64(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	/**
	 * Encodes a byte array into Base64 format.
	 * 
	 * @param in a byte array containing binary data
	 * @return A byte array containing only Base64 character data
	 */
	public static final byte[] encodeToBase64(byte[] in) {
		int iLen = in != null ? in.length : 0;
		if (iLen == 0)
			return new byte[0];

		// Every 3 input bytes become 4 characters, rounded up: 5 bytes give ((5 + 2) / 3) * 4 = 8.
		int oLen = ((iLen + 2) / 3) * 4;
		byte out[] = new byte[oLen];
		int ip = 0;
		// Only complete 3-byte groups go through the main loop; for 5 bytes iEnd is 3 and 2 bytes
		// are left for the tail.
		int iEnd = (iLen / 3) * 3;
		int op = 0;
		for (ip = 0; ip < iEnd;) {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;
			// Packs three bytes into 24 bits, which are then cut into four 6-bit indices from the
			// top.
			int i3 = (i0 << 16) | (i1 << 8) | i2;
			int o0 = i3 >>> 18 & 0x3f;
			int o1 = i3 >>> 12 & 0x3f;
			int o2 = i3 >>> 6 & 0x3f;
			int o3 = i3 & 0x3f;
			out[op++] = (byte) base64Alphabet[o0];
			out[op++] = (byte) base64Alphabet[o1];
			out[op++] = (byte) base64Alphabet[o2];
			out[op++] = (byte) base64Alphabet[o3];
		}

		int rest = iLen - iEnd;
		if (rest > 0) {
			int i0 = in[iEnd] & 0xff;
			int i1 = (rest != 2 ? 0 : in[iEnd + 1] & 0xff);
			// Shifting the leftover 8 or 16 bits into an 18-bit field lets them split into three
			// 6-bit groups, with zero bits filling the low end.
			int i3 = (i0 << 10) | (i1 << 2);
			int o0 = i3 >> 12;
			int o1 = i3 >>> 6 & 0x3f;
			int o2 = i3 & 0x3f;
			out[oLen - 4] = (byte) base64Alphabet[o0];
			out[oLen - 3] = (byte) base64Alphabet[o1];
			// 61 is the code of '='. One leftover byte ends in two pad characters and two leftover
			// bytes end in one.
			out[oLen - 2] = rest != 2 ? 61 : (byte) base64Alphabet[o2];
			out[oLen - 1] = 61;
		}
		return out;
	}

	/**
	 * Decodes a String in Base64 format into a byte array.
	 * 
	 * @param s the String to decode
	 * @return the decoded bytes, or null if the data length is not valid
	 */
	public static final byte[] decodeFromBase64(String s, boolean sunnyvale) {
		int iLen = s != null ? s.length() : 0;
		if (iLen == 0)
			return new byte[0];

		// Count illegal characters (including '\r', '\n') to know what size the output
		// will be
		int numCharsToIgnore = 0;
		for (int i = 0; i < iLen; i++) {
			// Characters outside the alphabet, such as line breaks, are counted so the output size
			// can be worked out without them.
			if (base64DecodeTable[s.charAt(i)] < 0) {
				numCharsToIgnore++;
			}
		}
		int tail = iLen - numCharsToIgnore;
		int mod4 = tail % 4;
		// Returns null, not an empty array, when the number of valid characters is not a multiple
		// of 4.
		if (mod4 != 0) {
			return null;
		}

		// Count the '=' padding at the end
		int numTrailingPads = 0;
		int pos = iLen;
		// Walks back from the end counting '=' and stops at the first character with a value above
		// 0. Index 0 is never examined.
		while (pos > 1) {
			pos--;
			if (base64DecodeTable[s.charAt(pos)] > 0) {
				break;
			}
			if (s.charAt(pos) == '=') {
				numTrailingPads++;
			}
		}
		// Each valid character carries 6 bits, less one byte per pad: "TWE=" gives (4 * 6) / 8 - 1
		// = 2 bytes.
		int oLen = ((tail * 6) >> 3) - numTrailingPads;
		byte out[] = new byte[oLen];

		int ip = 0;
		int op = 0;
		while (op < oLen) {
			// Collect four valid characters, skipping illegal ones
			int bits = 0;
			// Takes four valid characters into one 24-bit value; j-- repeats a slot when the
			// character is skipped.
			for (int j = 0; j < 4; j++) {
				int c = base64DecodeTable[s.charAt(ip++)];
				if (c >= 0) {
					bits |= c << (18 - j * 6);
				} else {
					j--;
				}
			}
			out[op++] = (byte) (bits >> 16);
			// Writes at most three bytes per group and stops at oLen, so the zero bits that
			// padding stands for are never written.
			if (op < oLen) {
				out[op++] = (byte) (bits >> 8);
				if (op < oLen) {
					out[op++] = (byte) bits;
				}
			}
		}
		return out;
	}

	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] data, String key) throws Exception {
		// Because Cipher.getInstance gets the bare algorithm name, the provider's default mode and
		// padding apply.
		Key k = toKey(encodeToBase64(key));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, k);
		return cipher.doFinal(data);
	}

	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		// Builds the same key as decrypt, so ciphertext from here decrypts there with the same key
		// string.
		Key k = toKey(encodeToBase64(key));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, k);
		return cipher.doFinal(data);
	}

	/**
	 * 摘要处理，使用MD5算法
	 */
	public static byte[] encryptMD5(byte[] data) throws Exception {
		// Returns the 16-byte MD5 digest of all of data.
		MessageDigest md5 = MessageDigest.getInstance(KEY_MD5);
		md5.update(data);
		return md5.digest();
	}

	/**
	 * <pre>
	 * main模拟测试
	 * </pre>
	 */
	public static void main(String[] args) throws Exception {
		String inputStr = "123456";
		System.err.println("原文:\t" + inputStr);
		// 初始化密钥
		System.err.println("密钥:\t" + KEY);
		// getBytes here and new String at 219 both use the platform default charset, so the round
		// trip prints the same text.
		byte[] inputData = inputStr.getBytes();
		inputData = encrypt(inputData, KEY);
		System.err.println("加密后:\t" + new String(encodeToBase64(inputData)));
		System.err.println("加密后2:\t" + new String(encodeToBase64(inputStr)));
		byte[] decryptedData = decrypt(inputData, KEY);
		String outputStr = new String(decryptedData);
		System.err.println("解密后:\t" + outputStr);
		System.err.println("解密后2:\t" + new String(decodeFromBase64(new String(encodeToBase64(inputStr)), false)));
		// 执行摘要算法
		inputData = encryptMD5(inputData);
		System.err.println("摘要:\t" + new String(encodeToBase64(inputData)));
	}
	
	
	/**
	 * 
	 * fileToBase64 转换文件到base64加密
	 * 
	 * @param file 要加密的文件
	 * @return 加密后的字符串
	 */
	public static String fileToBase64(File file){
		String base64 = null  ;
		FileInputStream in = null ;
		try {
			in  = new FileInputStream(file) ;
			// The buffer is sized by available() and filled by a single read. Only the count
			// actually read is encoded, with Android's DEFAULT flag, which breaks the output into
			// lines.
			byte[] bt = new byte[in .available()] ;
			int read = in.read(bt) ;
			base64 = android.util.Base64.encodeToString(bt, 0, read, android.util.Base64.DEFAULT) ;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace(); 
				}
			}
		}
		// Null when the file can't be opened or read.
		return base64  ;
	}

}
