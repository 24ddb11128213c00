package raldemex.utils;

import java.util.Arrays;

/**
 * Helpers for the bytes of the reader's frames.
 */
public class ByteUtils {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * @return the byte as two hex digits, e.g. "0F"
	 */
	public static String byteToHex(byte b) {
		return "" + HEX.charAt((b >> 4) & 0x0f) + HEX.charAt(b & 0x0f);
	}

	/**
	 * @return the bytes as hex pairs separated by blanks, e.g. "05 FF 69"
	 */
	public static String byteArrayToHex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < bytes.length; i++) {
			if(i > 0) s.append(' ');
			s.append(byteToHex(bytes[i]));
		}
		return s.toString();
	}

	/**
	 * @param from index of the first byte
	 * @param to index of the last byte (inclusive), -1 for the last byte of bytes
	 * @return a copy of the bytes from index from to index to
	 */
	public static byte[] range(int from, int to, byte[] bytes) {
		if(to == -1) to = bytes.length - 1;
		return Arrays.copyOfRange(bytes, from, Math.max(from, to + 1));
	}

	/**
	 * @return true if both arrays hold the same bytes
	 */
	public static boolean sameContents(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * @return the unsigned 16 bit number of a high and a low byte
	 */
	public static int mergeBytes(byte high, byte low) {
		return ((high & 0xff) << 8) | (low & 0xff);
	}
}
