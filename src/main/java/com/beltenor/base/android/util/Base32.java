package com.beltenor.base.android.util;

/**
 * Base32 as defined by RFC 4648 (alphabet A-Z 2-7, '=' padding to a multiple of 8 characters).
 */
public class Base32 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

	private Base32() {
	}

	/**
	 * @return upper-case Base32 text with padding
	 */
	public static String encode(byte[] data) {
		// Every 5 bytes become 8 characters, so 6 bytes reserve (6+4)/5*8 = 16.
		StringBuilder sb = new StringBuilder((data.length + 4) / 5 * 8);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < data.length; i++) {
			buffer = (buffer << 8) | (data[i] & 0xFF);
			bits += 8;
			while (bits >= 5) {
				bits -= 5;
				// buffer keeps shifting left and drops its high bits, but at most 12 unread low
				// bits are ever needed.
				sb.append(ALPHABET[(buffer >> bits) & 0x1F]);
			}
		}
		if (bits > 0) {
			// Leftover bits are padded with zeros on the right. For example, one byte gives 5
			// bits, then 3 bits shifted up by 2, then six '='.
			sb.append(ALPHABET[(buffer << (5 - bits)) & 0x1F]);
		}
		while (sb.length() % 8 != 0) {
			sb.append('=');
		}
		return sb.toString();
	}

	/**
	 * Decodes upper-case Base32 text; the '=' padding may be present or left out.
	 * 
	 * @throws IllegalArgumentException on a character outside the alphabet
	 */
	public static byte[] decode(String data) {
		int end = data.length();
		while (end > 0 && data.charAt(end - 1) == '=') {
			end--;
		}
		// Bits that do not fill a whole byte are dropped. For example, 2 characters give 10 bits,
		// which is one byte.
		byte[] out = new byte[end * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int n = 0;
		for (int i = 0; i < end; i++) {
			char c = data.charAt(i);
			int value;
			// Lower-case letters are rejected.
			if (c >= 'A' && c <= 'Z') {
				value = c - 'A';
			} else if (c >= '2' && c <= '7') {
				value = c - '2' + 26;
			} else {
				throw new IllegalArgumentException("Illegal Base32 character: " + c);
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				out[n++] = (byte) (buffer >> bits);
			}
		}
		return out;
	}
}
