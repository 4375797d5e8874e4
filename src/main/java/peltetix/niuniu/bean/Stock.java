/*
 * Serializable quote record for one stock, with price, change and volume fields plus a list of
 * StockIndicator points.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stock implements Serializable {
	/**
	 * Starts as an empty ArrayList, so callers can add to it or iterate it without a null check
	 * unless it is reassigned.
	 */
	public List<StockIndicator> indicator = new ArrayList<StockIndicator>();

	public String zqdm;
	public String zqjc;// 股票名称
	public int zqlb;
	public float sj1;
	public float zrsp;
	public float jrkp;
	public float zgcj;
	public int sftp;
	public float zdcj;
	public float zjcj;
	public float bj1;
	public float mgsy;
	public float zd;// 涨跌
	public float zf;// 涨幅
	public float wb;// 委比
	public int wc;// 委差
	public float zhenf;
	public int syjd;
	public int xl;
	public int cjlhsxs;
	public double cjsl;
	public double cjje;
	public int nwp;// 内外盘
	public float lb;
	public int market;
	/**
	 * These four are boxed Doubles, so they stay null until set, while the primitive fields above
	 * default to 0.
	 */
	public Double zgb;//总股本
	public Double zsz;//总市值
	public Double ltgb;//流通股本
	public Double ltsz;//流通市值
}
