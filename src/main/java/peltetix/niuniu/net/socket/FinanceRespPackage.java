/*
 * Decodes fixed-size finance records, each holding a code, market, two doubles, a float and a
 * trailing short, read in sequence from one StructResponse. doResponse fills Stock objects with
 * these values, while doResponse2 returns the same six values as strings in read order.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.bean.Stock;

import java.util.ArrayList;
import java.util.List;

//财务数据 市值数据

public class FinanceRespPackage {
	
	public static List<Stock> doResponse(byte[] body){
		List<Stock> list = new ArrayList<Stock>();
		StructResponse resp = new StructResponse(body);
		Stock stock;
		int len = body.length;
		// Integer division sets the count: a 95-byte body gives 3 records and leaves 5 bytes
		// unread.
		for (int i = 0; i < len/30; i++)
		{
			String stkcode = resp.readString(6);
			int market = resp.readShortEx();
			double ltsz = resp.readDoubleEx();
			double zsz = resp.readDoubleEx();
			float mgsy = resp.readFloatxEx();
			int syjd = resp.readShortEx();
			stock = new Stock();
			stock.zqdm = stkcode;
			stock.market = market;
			stock.mgsy = mgsy;
			stock.syjd = syjd;
			stock.ltsz = ltsz;
			stock.zsz = zsz;
			list.add(stock);
		}
		return list;
	}

	public static List<String[]> doResponse2(byte[] body){
		List<String[]> list = new ArrayList<String[]>();
		StructResponse resp = new StructResponse(body);
		int len = body.length;
		for (int i = 0; i < len/30; i++)
		{
			String stkcode = resp.readString(6);
			int market = resp.readShortEx();
			double ltsz = resp.readDoubleEx();
			double zsz = resp.readDoubleEx();
			float mgsy = resp.readFloatxEx();
			int syjd = resp.readShortEx();
			// Positions 0 to 5 hold code, market, ltsz, zsz, mgsy and syjd, with the numbers
			// rendered by String.valueOf.
			String[] info =new String[]{stkcode,String.valueOf(market),String.valueOf(ltsz),String.valueOf(zsz),String.valueOf(mgsy),String.valueOf(syjd)};
			list.add(info);
		}
		return list;
	}
}
