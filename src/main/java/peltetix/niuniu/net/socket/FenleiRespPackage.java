/*
 * Parses a body of packed stock list records into Stock objects. Each field is read in wire order
 * from one StructResponse cursor that moves across the whole body. The record count comes from the
 * body length alone, so the reads below must keep exactly this order for every record to line up.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.bean.Stock;

import java.util.ArrayList;
import java.util.List;

public class FenleiRespPackage
{

    public static List<Stock> doResponse(byte[] body){
        List<Stock> list = new ArrayList<Stock>();
        StructResponse resp = new StructResponse(body);
        Stock stock;
        // Integer division sets the count: a 250-byte body gives 250/100 = 2 records and leaves
        // its last 50 bytes unread by the loop, and a body under 100 bytes yields an empty list.
        int len = body.length;
        // 每条记录 100 字节
        for (int i = 0; i < len/100; i++)
        {
            stock = new Stock();
            stock.zqdm = resp.readString(6);
            stock.market = resp.readShortEx();// market
            stock.zqlb = resp.getIntEx(); //证券类别

            stock.sftp= resp.readShortEx();

            stock.jrkp = resp.readFloatxEx();

            stock.zgcj = resp.readFloatxEx();

            stock.zdcj= resp.readFloatxEx();

            stock.zjcj = resp.readFloatxEx();

            stock.cjsl = resp.readDoubleEx();

            stock.cjje=resp.readDoubleEx();

            stock.sj1=resp.readFloatxEx();

            stock.bj1=resp.readFloatxEx();

            stock.zf=resp.readFloatxEx();

            stock.zd=resp.readFloatxEx();  //涨跌
            stock.zhenf=resp.readFloatxEx();

            stock.lb=resp.readFloatxEx();
			/*
			 * lb		float	量比
			 */

            stock.wb=resp.readFloatxEx();
			/*	wb		float	委比*/

            stock.wc=resp.getIntEx();
			/*
			 * wc		int	委差
			 */
            stock.xl=resp.getIntEx();  //现量
			/*
			 * xl		int	现量
			 */

            stock.nwp=resp.readShortEx();   //nwp

            stock.zqjc=resp.readString(8);

            stock.zrsp=resp.readFloatxEx();

            stock.cjlhsxs=resp.getIntEx();

            list.add(stock);
        }
        return list;
    }

}
