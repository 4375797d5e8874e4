/*
 * Order row with String order fields (side, symbol, prices, quantities, IDs, dates) and int
 * ordType, status and direct; Java serialization lets it be passed as an Intent extra.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;

public class CancelStockBean implements Serializable {

	public String side;

	public String name;

	public String symbol;

	public String code;

	public String limitPrice;

	public String orderQty;

	public String ordStatus;

	public String orderp;

	public String ordervol;

	public String tradep;

	public String tradevol;
	public String orderID;
	public String create_date;
	public String reqnum;
	public int ordType;
	public int status;
	public String orderTime;
	public int direct;

}
