/*
 * Encrypts and decrypts strings with Triple-DES in CBC mode with PKCS5 padding, using the fixed
 * key and IV fields. encode returns the ciphertext as Base64 text. decode reverses each step in
 * mirror order, so decode(encode(s)) returns s.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DESede加密
 * 
 */
public class DesUtil {
	private final static String iv = "01234567";
	private final static String secretKey = "EXAMPLE_PLACEHOLDER_KEY_";
	private final static String encoding = "utf-8";

	public static String encode(String value) throws Exception {
		// DESedeKeySpec needs at least 24 key bytes and uses the first 24.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());

		SecretKey keyFactory = SecretKeyFactory.getInstance("desede")
				.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

		// CBC needs an IV exactly one 8-byte block long, and decryption has to use the same IV.
		cipher.init(Cipher.ENCRYPT_MODE, keyFactory,
				new IvParameterSpec(iv.getBytes()));
		// The plaintext is taken as UTF-8 before encryption, and decode reads it back as UTF-8 at
		// 360.
		String encoder = Base64.encode(cipher.doFinal(value.getBytes(encoding)));
		return encoder;
	}

	public static String decode(String value) throws Exception {

		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());

		SecretKey keyFactory = SecretKeyFactory.getInstance("desede")
				.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, keyFactory,
				new IvParameterSpec(iv.getBytes()));

		// Input not made with this key and IV fails the padding check in doFinal and throws.
		byte[] doFinal = cipher.doFinal(Base64.decode(value));

		return new String(doFinal, encoding);

	}

}
