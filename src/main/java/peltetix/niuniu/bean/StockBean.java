/*
 * Serializable stock entry that keeps its market as a text tag, converts it to and from numeric
 * codes, and carries the tickData series that the list adapter charts.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;
import java.util.List;

public class StockBean implements Serializable {
	public int _id;// 数据库主键
	public String stockname = "";// 股票名称
	public String stockcode = "";// 股票代码
	public String tradetype;
	public String jp;// 股票简拼
	public String isfavor = "0";// 0 表示删除，1表示自选，2表示持仓
	public String ishistory = "0";// 是否成交
	public float zd;// 涨跌额
	public float zf;// 涨幅
	public float zjcj;// 成交价
	private String market = "SH";
	public String lasted = "";

	/**
	 * Maps SH to "1", SZ to "0" and USA to "9"; any other tag also yields "0", so an unknown
	 * market reads the same as SZ.
	 */
	public String getMarket() {
		if (market.equals("SH")) {
			return "1";
		} else if ("SZ".equals(market)) {
			return "0";
		} else if ("USA".equals(market)) {
			return "9";
		}
		return "0";
	}

	/**
	 * Reverses getMarket for "1", "0" and "9" and stores any other input as it is. Example:
	 * setMarket("HK") makes getMarketTxt() return "HK" while getMarket() returns "0".
	 */
	public void setMarket(String stocktype) {
		if ("1".equals(stocktype)) {
			this.market = "SH";
		} else if ("0".equals(stocktype)) {
			this.market = "SZ";
		} else if ("9".equals(stocktype)) {
			this.market = "USA";
		} else {
			this.market = stocktype;
		}
	}

	public String getMarketTxt() {

		return market;
	}

	/**
	 * Stays null until set; UsaBusinessAdapter2 draws a chart only when it is non-null and
	 * non-empty.
	 */
	public List<StockIndicator> tickData;// 当前折线图
}
