/*
 * MD5 signing helpers. A string is turned into bytes in the requested charset, digested with
 * commons-codec DigestUtils, and written out as lowercase hex. sign and verify append a key to the
 * content before hashing, while sign1 hashes the content unchanged. map2sign builds a sorted
 * key=value& string from a map, appends the app key, and stores the uppercase digest back in the
 * map under sign.
 */
package com.brilavan.social.alipay;

import com.brilavan.core.kinetic.common.param.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {
	private static final char[] UPPER_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private static final char[] LOWER_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two chars, high nibble first, so the output is twice as long as the input.
	 * For byte 0xA7 (-89 as a Java byte), (0xF0 & b) >>> 4 gives 10 and 0x0F & b gives 7, which
	 * produces A7 or a7 depending on the table. Masking before the shift keeps negative bytes from
	 * sign-extending.
	 */
	protected static char[] encodeHexChars(byte md5Byte[], char[] toDigits) {
		int byteLen = md5Byte.length;
		char[] out = new char[byteLen << 1];
		int i = 0;
		int j = 0;
		while (i < byteLen) {
			out[j++] = toDigits[(0xF0 & md5Byte[i]) >>> 4];
			out[j++] = toDigits[0x0F & md5Byte[i]];
			i++;
		}

		return out;
	}

	private static byte[] toBytes(String sourceString, String input_charset) {
		byte content[] = null;

		// A null or empty charset falls back to the platform default encoding. An unknown charset
		// name is rethrown as an unchecked RuntimeException.
		if ((input_charset == null) || ("".equals(input_charset))) {
			content = sourceString.getBytes();
		} else {
			try {
				content = sourceString.getBytes(input_charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(
						"MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:"
								+ input_charset);
			}
		}

		return content;
	}

	/**
	 * 生成签名.
	 *
	 * @param content
	 *            MD5签名内容
	 * @param key
	 *            签名Key
	 * @param input_charset
	 *            编码集
	 */
	public static String sign(String content, String key, String input_charset) {
		content = content + key;
		byte md5Byte[] = DigestUtils.md5(toBytes(content, input_charset));
		return encodeHexString(md5Byte);
	}
	public static String sign1(String content, String input_charset) {
		byte md5Byte[] = DigestUtils.md5(toBytes(content, input_charset));
		return encodeHexString(md5Byte);
	}

	/**
	 * 校验签名
	 *
	 * @param content
	 *            签名前字符串
	 * @param md5
	 *            待比对的签名
	 * @param key
	 *            签名Key
	 * @param input_charset
	 *            编码集
	 * @return 是否契合
	 */
	public static boolean verify(String content, String md5, String key,
								 String input_charset) {
		content = content + key;
		// The comparison is exact and case-sensitive against the lowercase hex from md5Hex.
		String mc = DigestUtils.md5Hex(toBytes(content, input_charset));
		if (mc.equals(md5)) {
			return true;
		} else {
			return false;
		}
	}

	public static char[] encodeHex(byte[] data) {

		// The one-argument form always uses lowercase digits.
		return encodeHex(data, true);

	}

	public static char[] encodeHex(byte[] data, boolean toLowerCase) {

		return encodeHexChars(data, toLowerCase ? LOWER_DIGITS : UPPER_DIGITS);

	}

	public static String encodeHexString(byte[] data) {

		return new String(encodeHex(data));

	}
	public static String map2jsonstr(Map<String, ?> map){
		JSONObject js = new JSONObject(map);
		return js.toString();
	}
	/**
	 * 签名一个hash图
	 */
	public static void map2sign(HashMap<String, String> map){
		StringBuffer sb = new StringBuffer();
		// Copying into a TreeMap orders entries by key, so the signed string does not depend on
		// HashMap iteration order.
		Map<String, String> new_map = new TreeMap<String, String>(map);
		for (Map.Entry<String, String> entry: new_map.entrySet()){
			// Null or empty values and any existing sign entry are left out. For example, {b=2,
			// a=1, sign=X, c=} yields a=1&b=2& followed by key=.
			if (entry.getValue() == null || entry.getValue().length() <= 0 || "sign".equals(entry.getKey()))
				continue;
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		sb.append("key=").append(Utils.get_appkey());
		// The whole string, key included, is hashed and uppercased. The result is written into the
		// caller's map and overwrites any previous sign.
		String sign = MD5.sign1(sb.toString(), "UTF-8").toUpperCase();
		map.put("sign", sign);
	}
}
