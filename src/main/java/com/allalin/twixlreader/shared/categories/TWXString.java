package com.allalin.twixlreader.shared.categories;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Utility class for working with strings.
 */
public final class TWXString {

	private TWXString() {
		// Prevent instantiation
	}

	/**
	 * Converts a string to a SHA1 hash
	 *
	 * @param input The string to convert
	 * @return The SHA1 hash of the string
	 * @throws Exception If the SHA1 algorithm is not available
	 */
	public static String sha1(String input) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA1");
		digest.update(input.getBytes());
		byte[] result = digest.digest();

		String sha1 = null;

		if (result != null) {
			StringBuilder sb = new StringBuilder();

			for (byte aResult : result) {
				// Each byte becomes two lowercase hex digits, high nibble first, so 0x0A gives
				// "0a" and a 20-byte SHA-1 digest gives 40 characters. Masking with 0xf drops the
				// sign extension from negative bytes.
				sb.append(Integer.toHexString((aResult >> 4) & 0xf));
				sb.append(Integer.toHexString((aResult) & 0xf));
			}

			sha1 = sb.toString();
		}

		return sha1;
	}

	/**
	 * Returns a valid non-null string.
	 *
	 * @param string The string to check.
	 * @return If the string is null or empty, return an empty string, otherwise return the string.
	 */
	public static String safeEmptyString(String string) {
		// Both null and "" come back as "", so callers never get null.
		return TextUtils.isEmpty(string) ? "" : string;
	}

	/**
	 * Trims a string by removing any matching substring that occur at the front or back of the string.
	 *
	 * @param stringToTrim The string to trim.
	 * @param trimBy       The string to use to trim the original string.
	 * @return The trimmed string.
	 */
	public static String trimStringByString(String stringToTrim, String trimBy) {
		int startIndex = 0;
		int endIndex = stringToTrim.length();

		// Each pass removes one leading copy of trimBy. For example, "//a//" trimmed by "/" gives
		// "a".
		while (stringToTrim.substring(startIndex, endIndex).startsWith(trimBy)) {
			startIndex += trimBy.length();
		}

		// This runs on what is left after the leading copies are removed, so a string made only of
		// copies of trimBy ends up empty.
		while (stringToTrim.substring(startIndex, endIndex).endsWith(trimBy)) {
			endIndex -= trimBy.length();
		}

		return stringToTrim.substring(startIndex, endIndex);
	}

}
