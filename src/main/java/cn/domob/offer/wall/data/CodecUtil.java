/*
 * Turns parameter maps into URL-encoded query strings, encrypts and decrypts text with DES to and
 * from lowercase hex, and turns intent: URIs into Intents. encrypt and decrypt both build their
 * cipher through cipher(), so the same key string must be passed to both; each catches its own
 * failures, logs them and returns null.
 */
package cn.domob.offer.wall.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 编码工具: 参数串、请求加解密（DES，十六进制输出）、intent: URI.
 */
public class CodecUtil {
	private static SdkLogger logger = new SdkLogger(CodecUtil.class.getSimpleName());

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * URL编码的参数串，例如 a=1&b=x%20y
	 */
	public static String toQueryString(Map<String, String> params) {
		// For a map {a=1, b=null} the result is "a=1&b=": a null value keeps its key and equals
		// sign. Entries follow the map's iteration order, so a HashMap gives no fixed order. On an
		// exception the text built so far is returned.
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			logger.logException(e);
		}
		return sb.toString();
	}

	/**
	 * DES加密，密钥取key的前8个字节；结果为十六进制串，可直接放入URL和JSON.
	 */
	public static String encrypt(String key, String text) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				// Each byte becomes two hex digits, high nibble first; the 0xf masks drop sign
				// extension, so byte -1 gives "ff" and the output is twice the cipher text length.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			logger.logException(e);
			return null;
		}
	}

	/**
	 * encrypt的逆运算，失败时返回null.
	 */
	public static String decrypt(String key, String hex) {
		try {
			// An odd-length string loses its last character to the integer division; a non-hex
			// pair makes parseInt throw, which ends in null.
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
		} catch (Exception e) {
			logger.logException(e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes only the first 8 bytes of the key's UTF-8 form and throws when there
		// are fewer, so a shorter key makes encrypt and decrypt return null.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	/**
	 * intent: 形式的URI解析为Intent，其它URI返回null.
	 */
	static Intent toIntent(Context context, Uri uri) throws Exception {
		// Only the scheme is checked here; a malformed intent: URI makes parseUri throw to the
		// caller.
		if (!"intent".equals(uri.getScheme())) {
			return null;
		}
		return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
	}
}
