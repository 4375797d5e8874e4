package peltetix.niuniu.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for the chart scales.
 */
public class Arith {

	/** a / b rounded half up to scale decimals. */
	public static double div(double a, double b, int scale) {
		BigDecimal b1 = new BigDecimal(Double.toString(a));
		BigDecimal b2 = new BigDecimal(Double.toString(b));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static float max(float a, float b, float c) {
		return Math.max(Math.max(a, b), c);
	}

	public static double max(double a, double b, double c) {
		return Math.max(Math.max(a, b), c);
	}

	public static float min(float a, float b) {
		return Math.min(a, b);
	}

	public static float min(float a, float b, float c) {
		return Math.min(Math.min(a, b), c);
	}
}
