package peltetix.niuniu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import peltetix.niuniu.bean.StockIndicator;

/**
 * Indicators of a K-line, each list index-aligned with the bars under "K":
 * "ma" holds MA5/10/20/60 of the close in ma5..ma60 (0 until enough bars), "boll" (only for
 * main type "boll") holds BOLL(20, 2) mid, upper and lower in ma5, ma10 and ma20, and "macd"
 * holds MACD(12, 26, 9) in dif, dea and macd (the bar, 2 * (dif - dea)).
 */
public class Quote {

	public static HashMap<String, List<StockIndicator>> calKlineHistory(List<StockIndicator> bars,
			String mainType, String subType) throws JSONException {
		HashMap<String, List<StockIndicator>> result = new HashMap<String, List<StockIndicator>>();
		List<StockIndicator> k = new ArrayList<StockIndicator>(bars);
		int len = k.size();
		double[] close = new double[len];
		for (int i = 0; i < len; i++) {
			close[i] = k.get(i).getClose();
		}
		result.put("K", k);

		List<StockIndicator> ma = new ArrayList<StockIndicator>();
		for (int i = 0; i < len; i++) {
			StockIndicator item = newItem(k.get(i));
			item.setMa5((float) average(close, i, 5));
			item.setMa10((float) average(close, i, 10));
			item.setMa20((float) average(close, i, 20));
			item.setMa60((float) average(close, i, 60));
			ma.add(item);
		}
		result.put("ma", ma);

		if ("boll".equals(mainType)) {
			List<StockIndicator> boll = new ArrayList<StockIndicator>();
			for (int i = 0; i < len; i++) {
				StockIndicator item = newItem(k.get(i));
				double mid = average(close, i, 20);
				if (mid != 0) {
					double sum = 0;
					for (int j = i - 19; j <= i; j++) {
						sum += (close[j] - mid) * (close[j] - mid);
					}
					double sd = Math.sqrt(sum / 20);
					item.setMa5((float) mid);
					item.setMa10((float) (mid + 2 * sd));
					item.setMa20((float) (mid - 2 * sd));
				}
				boll.add(item);
			}
			result.put("boll", boll);
		}

		List<StockIndicator> macd = new ArrayList<StockIndicator>();
		double ema12 = 0, ema26 = 0, dea = 0;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				ema12 = close[0];
				ema26 = close[0];
			} else {
				ema12 = ema12 * 11 / 13 + close[i] * 2 / 13;
				ema26 = ema26 * 25 / 27 + close[i] * 2 / 27;
			}
			double dif = ema12 - ema26;
			dea = dea * 8 / 10 + dif * 2 / 10;
			StockIndicator item = newItem(k.get(i));
			item.setDif((float) dif);
			item.setDea((float) dea);
			item.setMacd((float) (2 * (dif - dea)));
			macd.add(item);
		}
		result.put("macd", macd);
		return result;
	}

	private static StockIndicator newItem(StockIndicator bar) {
		StockIndicator item = new StockIndicator();
		item.setId(bar.getId());
		item.setDatetime(bar.getDatetime());
		return item;
	}

	/** The mean of the n closes ending at index i, or 0 with fewer than n bars. */
	private static double average(double[] close, int i, int n) {
		if (i < n - 1) {
			return 0;
		}
		double sum = 0;
		for (int j = i - n + 1; j <= i; j++) {
			sum += close[j];
		}
		return sum / n;
	}
}
