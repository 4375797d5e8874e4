package peltetix.niuniu.util;

import java.util.List;

import peltetix.niuniu.bean.StockIndicator;

/**
 * Extremes of the intraday ticks for the trend charts' scales.
 */
public class TickUtil {

	/** The highest price of the first n ticks. */
	public static float gethighPrice(List<StockIndicator> list, int n) {
		float high = 0;
		for (int i = 0; i < n && i < list.size(); i++) {
			high = Math.max(high, list.get(i).getNowprice());
		}
		return high;
	}

	/** The lowest price of the first n ticks; 0 (no trade) is skipped. With no
	 * priced tick it is Float.MAX_VALUE, so it never lowers the min it is taken into. */
	public static float getlowPrice(List<StockIndicator> list, int n) {
		float low = Float.MAX_VALUE;
		for (int i = 0; i < n && i < list.size(); i++) {
			float p = list.get(i).getNowprice();
			if (p > 0 && p < low) {
				low = p;
			}
		}
		return low;
	}

	/** The highest lead index of the first n ticks. */
	public static float getIndexhighPrice(List<StockIndicator> list, int n) {
		float high = 0;
		for (int i = 0; i < n && i < list.size(); i++) {
			high = Math.max(high, list.get(i).getLeadIndex());
		}
		return high;
	}

	/** The lowest lead index of the first n ticks; 0 is skipped, and with none it is
	 * Float.MAX_VALUE like getlowPrice. */
	public static float getIndexlowPrice(List<StockIndicator> list, int n) {
		float low = Float.MAX_VALUE;
		for (int i = 0; i < n && i < list.size(); i++) {
			float p = list.get(i).getLeadIndex();
			if (p > 0 && p < low) {
				low = p;
			}
		}
		return low;
	}

	/** The largest one-minute volume: ticks hold cumulative volume, so the rise over the tick before. */
	public static double gethighVolume(List<StockIndicator> list) {
		double high = 0, prev = 0;
		for (int i = 0; i < list.size(); i++) {
			double v = list.get(i).getVol();
			high = Math.max(high, v - prev);
			prev = v;
		}
		return high;
	}

	/** The largest one-minute amount, from the cumulative amounts like gethighVolume. */
	public static double gethighAmount(List<StockIndicator> list) {
		double high = 0, prev = 0;
		for (int i = 0; i < list.size(); i++) {
			double v = list.get(i).getAmt();
			high = Math.max(high, v - prev);
			prev = v;
		}
		return high;
	}
}
