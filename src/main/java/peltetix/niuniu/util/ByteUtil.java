package peltetix.niuniu.util;

import java.io.UnsupportedEncodingException;

/**
 * Wire encoding for the quote server requests: numbers are big-endian, like the replies
 * CSocket2 and the *RespPackage readers parse.
 */
public class ByteUtil {

	public static byte[] getBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static byte[] getBytes(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/** The string in the given charset, with no length prefix or padding. */
	public static byte[] getBytes(String s, String charset) throws UnsupportedEncodingException {
		return s.getBytes(charset);
	}
}
