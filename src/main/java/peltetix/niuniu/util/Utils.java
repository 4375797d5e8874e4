package peltetix.niuniu.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.content.Context;

public class Utils {

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int Px2Dp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Mode 6 shows a ratio as a percentage with two decimals, e.g. 0.0283 gives "2.83%". Any
	 * other mode gives the number with two decimals, e.g. "10.50", which callers split at "."
	 * or parse back.
	 */
	public static String dataFormation(double value, int mode) {
		if (mode == 6) {
			return String.format(Locale.US, "%.2f", value * 100) + "%";
		}
		return String.format(Locale.US, "%.2f", value);
	}

	/** Volume or amount scaled to 万 or 亿 with two decimals, e.g. 123456 gives "12.35万". */
	public static String getAmountFormat(double value, boolean withUnit) {
		double abs = Math.abs(value);
		if (abs >= 100000000) {
			return String.format(Locale.US, "%.2f", value / 100000000) + (withUnit ? "亿" : "");
		} else if (abs >= 10000) {
			return String.format(Locale.US, "%.2f", value / 10000) + (withUnit ? "万" : "");
		}
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** The price step: 0.001 for funds (types 5, 15, 35), 0.01 otherwise. */
	public static double getDigitNumber(int stocktype) {
		if (stocktype == 5 || stocktype == 15 || stocktype == 35) {
			return 0.001;
		}
		return 0.01;
	}

	/** Shares per volume unit: tick volume is in lots of 100. */
	public static int getCoefficient(int stocktype) {
		return 100;
	}

	/** The calendar's time as the 14-digit yyyyMMddHHmmss stamp the charts match ticks by. */
	public static String format(Calendar cal) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime());
	}
}
