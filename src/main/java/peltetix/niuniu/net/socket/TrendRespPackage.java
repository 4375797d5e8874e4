/*
 * Turns a trend response body into one StockIndicator per fixed-size record, read in order with
 * the high-byte-first readers.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.bean.StockIndicator;

import java.util.ArrayList;
import java.util.List;

public class TrendRespPackage {
	public static List<StockIndicator> doResponse(byte[] body){
		List<StockIndicator> list = new ArrayList<StockIndicator>();
		StructResponse resp = new StructResponse(body);
		int len = body.length;
		// 每条记录36字节
		for (int i = 0; i < len/36; i++) {
			// 8 + 4 + 4 + 8 + 8 + 4 bytes make each 36-byte record; a trailing partial record is
			// never read.
			long quotetime = resp.readInt8Ex();// quotetime
			float zs = resp.readFloatxEx();// zs
			float xj = resp.readFloatxEx();// xj
			double cjsl = resp.readDoubleEx();// cjsl
			double cjje = resp.readDoubleEx();// cjje
			float lxzb = resp.readFloatxEx();// lxzb
			
			StockIndicator stock = new StockIndicator();
			stock.setDatetime(quotetime);
			stock.setClose(zs);
			stock.setNowprice(xj);
			stock.setVol(cjsl);
			stock.setAmt(cjje);
			stock.setLeadIndex(lxzb);
			list.add(stock);
		}
		return list;
	}
}
