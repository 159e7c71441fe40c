/* Stand-in for cn.hers.android.constant.utils.EncryptUtil (the maker's helper library): MD5 and request signatures. */
package cn.hers.android.constant.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {

	/** MD5 of the UTF-8 bytes, 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signature of request params: md5 of "k1=v1&k2=v2..." (keys sorted) followed directly by the key. */
	public static String getSign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : new TreeMap<String, String>(params).entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(p.getKey()).append('=').append(p.getValue());
		}
		return md5(sb.append(key).toString());
	}
}
