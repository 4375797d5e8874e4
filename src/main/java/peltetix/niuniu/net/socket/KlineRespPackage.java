/*
 * Turns a body of fixed-size K-line records into StockIndicator objects, read in wire order. Each
 * record holds a sequence number, a time, four floats for open, high, low and close, and two
 * doubles for volume and amount.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.bean.StockIndicator;

import java.util.ArrayList;
import java.util.List;

public class KlineRespPackage
{


	public static List<StockIndicator> doResponse(byte[] body){
		List<StockIndicator> list = new ArrayList<StockIndicator>();
		StructResponse resp = new StructResponse(body);
		
		int len = body.length;
		
		// 每条记录 40 字节
		for (int i = 0; i < len/40; i++)
		{
			int xh=resp.getIntEx();
			long quotetime=resp.getIntEx();
			float kpj=resp.readFloatxEx();
			float zgj=resp.readFloatxEx();
			float zdj=resp.readFloatxEx();
			float spj=resp.readFloatxEx();
			double cjsl = resp.readDoubleEx();
			double cjje=resp.readDoubleEx();
			
			StockIndicator stock=new StockIndicator();
			stock.setId(xh);
			stock.setDatetime(quotetime);
			stock.setOpen(kpj);
			stock.setHigh( zgj);
			stock.setLow(zdj);
			stock.setClose(spj);
			stock.setVol(cjsl);
			stock.setAmt(cjje);
			
			list.add(stock);
		}
		return list;
	}
	
}
