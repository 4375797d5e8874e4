package peltetix.niuniu.util;

public class StringUtils {

	/** True for null, "" and the text "null". */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/** True when every character is a digit (so also for ""). */
	public static boolean isNum(String str) {
		return str.matches("[0-9]*");
	}
}
