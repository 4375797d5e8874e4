package peltetix.niuniu.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting for prices and money. Every result uses "." as the decimal point: callers
 * split it at "." or parse it back.
 */
public class DecimalUtil {

	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	/** A numeric string rounded half up to digits places, trailing zeros kept; no point for 0. */
	public static String decDigits(String num, int digits) {
		return new BigDecimal(num.trim()).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Two decimals, e.g. 12.5 gives "12.50". */
	public static String dataDoubleFormation(double value) {
		return format("0.00", value);
	}

	/** A money amount with two decimals and no grouping, so it parses back as a double. */
	public static String trans2CurrencyFormat(double value) {
		return format("0.00", value);
	}

	/** The integer part of a money amount with thousands grouping, e.g. 1234567 gives "1,234,567". */
	public static String trans2CurrencyFormat2(double value) {
		return format("#,##0", value);
	}
}
