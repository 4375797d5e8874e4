/*
 * Checks the moving-average and rounding rules that the charts and money figures use. One test
 * feeds six closes through Quote.calKlineHistory and checks the "ma" and "macd" series. The other
 * checks that Arith and DecimalUtil round half up and format with grouping and fixed decimals.
 */
package peltetix.niuniu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import peltetix.niuniu.bean.StockIndicator;

/** The number rules that the charts and the money figures rest on. */
public class NumberRulesTest {

	@Test
	public void movingAveragesStartOnceThereAreEnoughBarsAndFollowTheCloses() throws Exception {
		List<StockIndicator> bars = new ArrayList<StockIndicator>();
		// MA5 at index 4 is (10+11+12+13+14)/5 = 12 and at index 5 is (11+12+13+14+20)/5 = 14;
		// index 3 has only four bars, so it stays 0. Six bars are too few for MA10.
		float[] closes = { 10, 11, 12, 13, 14, 20 };
		for (int i = 0; i < closes.length; i++) {
			StockIndicator bar = new StockIndicator();
			bar.setId(i);
			bar.setClose(closes[i]);
			bars.add(bar);
		}
		HashMap<String, List<StockIndicator>> k = Quote.calKlineHistory(bars, "ma", "volume");
		List<StockIndicator> ma = k.get("ma");
		assertEquals(6, ma.size());
		assertEquals(0f, ma.get(3).getMa5(), 0f);
		assertEquals(12f, ma.get(4).getMa5(), 1e-4f);
		assertEquals(14f, ma.get(5).getMa5(), 1e-4f);
		assertEquals(0f, ma.get(5).getMa10(), 0f);
		// a rising series has a positive MACD line
		assertEquals(true, k.get("macd").get(5).getDif() > 0);
	}

	@Test
	public void divisionAndDecimalsRoundHalfUp() {
		// 1/8 = 0.125 rounds half up to 0.13 and 2/3 to 0.67; 1234567.5 rounds to 1,234,568 with
		// thousands separators.
		assertEquals(0.13, Arith.div(1, 8, 2), 0);
		assertEquals(0.67, Arith.div(2, 3, 2), 0);
		assertEquals("2.35", DecimalUtil.decDigits("2.345", 2));
		assertEquals("3", DecimalUtil.decDigits("2.5", 0));
		assertEquals("12.50", DecimalUtil.dataDoubleFormation(12.5));
		assertEquals("0.13", DecimalUtil.trans2CurrencyFormat(0.125));
		assertEquals("1,234,568", DecimalUtil.trans2CurrencyFormat2(1234567.5));
	}
}
