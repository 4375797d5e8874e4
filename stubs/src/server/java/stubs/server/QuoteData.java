// Stand-in for the quote vendor's market data, used by the stand-in servers (QuoteServer, MarketApi):
// the securities of quotes.txt, and formulas that derive a day's minute ticks and past daily bars from them.
// Made-up figures; not real market data.
package stubs.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class QuoteData {

	public static final String FILE = "stubs/server/quotes.txt";
	/** Minute slots of a day: 09:30..11:30 (121) and 13:01..15:00 (120). */
	public static final int MINUTES = 241;
	static final int HISTORY = 300;
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	public static class Sec {
		public String code, name, jp;
		public int market, zqlb, syjd;
		public double prev, price, volume, amount, ltsz, zsz, mgsy; // volume in lots of 100 shares; amount (yuan) of indices only
		double phase;

		public boolean isStock() {
			return zqlb != 0;
		}
	}

	/** One day's minute series of a security; index 240 is the close. */
	public static class Day {
		public final double[] price = new double[MINUTES], vol = new double[MINUTES], amt = new double[MINUTES], lead = new double[MINUTES];
		public double open, high, low;
	}

	private static QuoteData instance;
	public final List<Sec> secs = new ArrayList<Sec>();
	private volatile LocalDate tradeDate;

	public static synchronized QuoteData get() {
		if (instance == null) {
			instance = new QuoteData();
		}
		return instance;
	}

	private QuoteData() {
		try (InputStream in = QuoteData.class.getClassLoader().getResourceAsStream(FILE)) {
			if (in == null) {
				throw new IllegalStateException(FILE + " is not on the class path");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				Sec s = new Sec();
				s.code = f[0];
				s.name = f[1];
				s.jp = f[2];
				s.market = Integer.parseInt(f[3]);
				s.zqlb = Integer.parseInt(f[4]);
				s.prev = Double.parseDouble(f[5]);
				s.price = Double.parseDouble(f[6]);
				s.volume = Double.parseDouble(f[7]);
				s.amount = Double.parseDouble(f[8]);
				s.ltsz = Double.parseDouble(f[9]);
				s.zsz = Double.parseDouble(f[10]);
				s.mgsy = Double.parseDouble(f[11]);
				s.syjd = Integer.parseInt(f[12]);
				s.phase = (Math.abs((s.code + s.market).hashCode()) % 628) / 100.0;
				secs.add(s);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		LocalDate d = LocalDate.now();
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.minusDays(1);
		}
		tradeDate = d;
	}

	public Sec find(String code, int market) {
		for (Sec s : secs) {
			if (s.code.equals(code) && s.market == market) {
				return s;
			}
		}
		return null;
	}

	/** The day all quotes belong to (default: today, or the last weekday before it). */
	public String getTradeDate() {
		return tradeDate.format(YMD);
	}

	public void setTradeDate(String yyyyMMdd) {
		tradeDate = LocalDate.parse(yyyyMMdd, YMD);
	}

	/** yyyyMMddHHmm00 of minute slot m (0 = 09:30, 120 = 11:30, 121 = 13:01, 240 = 15:00). */
	public long minuteStamp(int m) {
		int t = m <= 120 ? 9 * 60 + 30 + m : 13 * 60 + 1 + (m - 121);
		return Long.parseLong(getTradeDate()) * 1000000L + (t / 60) * 10000L + (t % 60) * 100L;
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	public Day day(Sec s) {
		Day d = new Day();
		d.open = r2(s.prev + (s.price - s.prev) * 0.3 + s.prev * 0.002 * Math.sin(s.phase));
		d.high = d.low = d.open;
		double wsum = 0, wpsum = 0;
		double[] w = new double[MINUTES];
		for (int m = 0; m < MINUTES; m++) {
			double p = m == MINUTES - 1 ? s.price : r2(d.open + (s.price - d.open) * m / 240.0
					+ s.prev * 0.012 * Math.sin(Math.PI * m / 240.0) * Math.sin(m / 17.0 + s.phase));
			d.price[m] = p;
			d.high = Math.max(d.high, p);
			d.low = Math.min(d.low, p);
			w[m] = 1.5 + Math.cos(2 * Math.PI * m / 240.0);
			wsum += w[m];
			wpsum += w[m] * p;
		}
		double cw = 0, cwp = 0;
		for (int m = 0; m < MINUTES; m++) {
			cw += w[m];
			cwp += w[m] * d.price[m];
			d.vol[m] = m == MINUTES - 1 ? s.volume : Math.round(s.volume * cw / wsum);
			if (s.isStock()) {
				d.amt[m] = Math.round((m == 0 ? 0 : d.amt[m - 1]) + (d.vol[m] - (m == 0 ? 0 : d.vol[m - 1])) * 100 * d.price[m]);
				d.lead[m] = r2(d.amt[m] / d.vol[m] / 100);
			} else {
				d.amt[m] = m == MINUTES - 1 ? s.amount : Math.round(s.amount * cwp / wpsum);
				d.lead[m] = r2(d.price[m] * (1 + 0.002 * Math.sin(m / 23.0 + s.phase)));
			}
		}
		return d;
	}

	/**
	 * Daily bars, oldest first, HISTORY of them; the last one is the trade date's (from day(s)).
	 * Each bar: {yyyyMMdd, open, high, low, close, volume, amount}.
	 */
	public List<double[]> bars(Sec s) {
		List<double[]> list = new ArrayList<double[]>();
		LocalDate date = tradeDate;
		Day today = day(s);
		list.add(new double[] { Double.parseDouble(getTradeDate()), today.open, today.high, today.low, s.price, s.volume, today.amt[MINUTES - 1] });
		for (int k = 1; k < HISTORY; k++) {
			do {
				date = date.minusDays(1);
			} while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY);
			double c = close(s, k), o = r2(close(s, k + 1) * (1 + 0.004 * Math.sin(1.7 * k + s.phase)));
			double h = r2(Math.max(o, c) * (1.004 + 0.006 * Math.abs(Math.sin(2.3 * k))));
			double l = r2(Math.min(o, c) * (0.996 - 0.006 * Math.abs(Math.cos(1.9 * k))));
			double v = Math.round(s.volume * (0.7 + 0.6 * Math.abs(Math.sin(1.3 * k + s.phase))));
			double a = s.isStock() ? v * 100 * (o + h + l + c) / 4 : s.amount * v / s.volume;
			list.add(0, new double[] { Double.parseDouble(date.format(YMD)), o, h, l, c, v, Math.round(a) });
		}
		return list;
	}

	/** Close k trading days before the trade date; k = 1 gives the previous close. */
	double close(Sec s, int k) {
		return r2(s.prev * Math.exp(0.08 * (Math.sin(0.21 * k + s.phase) - Math.sin(0.21 + s.phase))
				+ 0.03 * (Math.sin(0.9 * k + s.phase) - Math.sin(0.9 + s.phase))));
	}
}
