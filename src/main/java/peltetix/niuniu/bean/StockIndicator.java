/*
 * Serializable holder for one price point, with getters and setters for each field. It covers the
 * price fields, traded volume and amount, change values, the moving-average or BOLL slots and the
 * MACD values. The last field is public and has no accessor.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;

/**
 * One tick or K-line bar: datetime is yyyyMMddHHmmss; vol and amt are cumulative for ticks. ma5..ma60
 * hold the moving averages on "ma" rows and BOLL mid/upper/lower (ma5/ma10/ma20) on "boll" rows;
 * dif, dea and macd hold the MACD values.
 */
public class StockIndicator implements Serializable {
	/**
	 * A fixed id keeps serialized objects readable while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private long datetime;
	private float open;
	private float high;
	private float low;
	private float close;
	private float nowprice;
	private double vol;
	private double amt;
	private float leadIndex;
	private float zd;
	private float zdf;
	private float ma5;
	private float ma10;
	private float ma20;
	private float ma60;
	private float dif;
	private float dea;
	private float macd;
	/**
	 * This is the only public field, and it has no getter or setter, so callers read and write it
	 * directly.
	 */
	public String tradeStartTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public float getOpen() {
		return open;
	}

	public void setOpen(float open) {
		this.open = open;
	}

	public float getHigh() {
		return high;
	}

	public void setHigh(float high) {
		this.high = high;
	}

	public float getLow() {
		return low;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public float getClose() {
		return close;
	}

	public void setClose(float close) {
		this.close = close;
	}

	public float getNowprice() {
		return nowprice;
	}

	public void setNowprice(float nowprice) {
		this.nowprice = nowprice;
	}

	public double getVol() {
		return vol;
	}

	public void setVol(double vol) {
		this.vol = vol;
	}

	public double getAmt() {
		return amt;
	}

	public void setAmt(double amt) {
		this.amt = amt;
	}

	public float getLeadIndex() {
		return leadIndex;
	}

	public void setLeadIndex(float leadIndex) {
		this.leadIndex = leadIndex;
	}

	public float getZd() {
		return zd;
	}

	public void setZd(float zd) {
		this.zd = zd;
	}

	public float getZdf() {
		return zdf;
	}

	public void setZdf(float zdf) {
		this.zdf = zdf;
	}

	public float getMa5() {
		return ma5;
	}

	public void setMa5(float ma5) {
		this.ma5 = ma5;
	}

	public float getMa10() {
		return ma10;
	}

	public void setMa10(float ma10) {
		this.ma10 = ma10;
	}

	public float getMa20() {
		return ma20;
	}

	public void setMa20(float ma20) {
		this.ma20 = ma20;
	}

	public float getMa60() {
		return ma60;
	}

	public void setMa60(float ma60) {
		this.ma60 = ma60;
	}

	public float getDif() {
		return dif;
	}

	public void setDif(float dif) {
		this.dif = dif;
	}

	public float getDea() {
		return dea;
	}

	public void setDea(float dea) {
		this.dea = dea;
	}

	public float getMacd() {
		return macd;
	}

	public void setMacd(float macd) {
		this.macd = macd;
	}
}
