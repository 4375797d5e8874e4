/*
 * Process-wide static state: an intent-extra key, market type constants, server endpoints, and the
 * signed-in user's session fields that other classes read and write directly. The endpoints can be
 * overridden with JVM system properties and otherwise fall back to built-in defaults.
 */
package peltetix.niuniu.base;

import android.os.Environment;

import peltetix.niuniu.bean.StockBean;
import peltetix.niuniu.bean.ThirdInfoBean;

import java.io.File;

public class BaseInfo {
	public final static String EXTRA_TYPE_USA_OR_CHINA = "market_type";
	public static final int TYPE_CHINA = 0;
	/**
	 * Mutable and static, so every reader sees the last StockBean assigned anywhere.
	 */
	public static StockBean stockInfo;
	public static final int TYPE_USA = 1;
	public static final int TYPE_TRUE_USA = 2;
	
	public static int del_number;
	public static int quotation_number;
	/**
	 * Built once at class load from the public Downloads directory, with a "niu/" subfolder
	 * appended.
	 */
	public static String sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getPath() + File.separator + "niu/";
	public static String url = System.getProperty("niuniu.url", "http://203.0.113.10/benben");
	public static String imgPath = "/data/data/peltetix.niuniu/files/img/";
	// 用户信息
	public static Boolean isLogin = false;
	public static Boolean isSign = false;
	public static String customer_no = "";
	public static String id_card = "";
	public static String app_sign = "";
	public static String ename = "";
	public static String usEname = "";
	public static String usTrueEname = "";
	public static String userName = "";
	public static String reMarks = "";
	public static String email = "";
	public static String image = "";
	public static String available_money = "";
	/**
	 * Unlike the neighbouring strings, available_balance starts as null.
	 */
	public static String available_balance;
	public static String total_trader = "";
	public static String last_profit = "";
	public static String cur_stock = "";
	public static String total_msg = "";
	public static String userSex = "";
	public static ThirdInfoBean third;

	public static String ipaddr = System.getProperty("niuniu.ipaddr", "203.0.113.10");
	/**
	 * Integer.getInteger returns 9988 when the property is unset or cannot be parsed as an
	 * integer.
	 */
	public static int port = Integer.getInteger("niuniu.port", 9988);
	public static String docUrl = System.getProperty("niuniu.docurl", "http://www.docs-host.example");

	/**
	 * Derived from url once, when the class loads; reassigning url later leaves updateUrl
	 * unchanged.
	 */
	public static String updateUrl = url + "/rest/app/version/getLast";
	public static String DOWNLOADURL = "";
	
	public static int buyFlag;
	
	
	public static String accoType="L";
}
