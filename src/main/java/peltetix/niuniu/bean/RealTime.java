/*
 * Serializable snapshot of one real-time quote: identity fields, prices as floats, volumes as
 * longs, turnover totals as doubles, and five numbered levels of ss/sp and bs/bp pairs.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;

/**
 * 实时行情
 */

public class RealTime implements Serializable {

	public String stockname;
	public int stocktype;
	public String stockcode;
	public int mxid;
	/**
	 * quoetime and lasttime are longs while markettime is a String; the class does no conversion
	 * between them.
	 */
	public long quoetime;
	public int nwp;
	public int npnum;
	public float lasted;
	public float open;
	public float high;
	public float low;
	public float close;
	public float lowbottom;
	public float hightop;
	public long actualvol;
	public long currentvol;
	public double currentAmt;
	public int szjs;
	public int xdjs;
	public int pjjs;
	public int agszjs;
	public int agxdjs;
	public int agpjjs;
	public int bgszjs;
	public int bgxdjs;
	public int bgpjjs;
	public int cybszjs;
	public int cybxdjs;
	public int cybpjjs;
	public int jjszjs;
	public int jjxdjs;
	public int jjpjjs;
	public int zxbszjs;
	public int zxbxdjs;
	public int zxbpjjs;
	public int volchangeindex;
	public float leadingindex;
	public long lasttime;
	public float zd;
	public float zf;
	public float wb;
	public float wc;// 委差
	public float zhenf;
	/**
	 * Each ssN long pairs by number with spN below, and each bsN with bpN, for N from 1 to 5.
	 */
	public long ss1;
	public long ss2;
	public long ss3;
	public long ss4;
	public long ss5;
	public float sp1;
	public float sp2;
	public float sp3;
	public float sp4;
	public float sp5;
	public long bs1;
	public long bs2;
	public long bs3;
	public long bs4;
	public long bs5;
	public float bp1;
	public float bp2;
	public float bp3;
	public float bp4;
	public float bp5;
	public double cjje;
	public double cjsl;
	public double qzcje;
	public double gzcje;
	public double jjcje;// 基金成交额
	public double agcje;// A股成交额
	public double bgcje;// B股成交额
	public double zqcje;// 债券成交额
	public long vol;
	public long amt;
	public int wpnum;
	public float lb;
	public int tp;
	public String markettime;
	public int market;
	public int sp;

}
