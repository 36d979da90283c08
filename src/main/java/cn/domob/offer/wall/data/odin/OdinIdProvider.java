/*
 * Hashes the Android ID, or an empty string when absent, with SHA-1 and returns the 40 lowercase
 * hex characters, or an empty string if hashing fails.
 */
package cn.domob.offer.wall.data.odin;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * ODIN-1: SHA-1 of ANDROID_ID, as lower-case hex.
 */
public class OdinIdProvider {

	public static String getOdinId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((androidId == null ? "" : androidId).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and every
				// byte gives two characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
