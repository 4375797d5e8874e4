/*
 * One holding row: a selection flag plus stock name, code, price, cost, quantities and profit or
 * loss figures, all as strings.
 */
package peltetix.niuniu.bean;

public class CurrentPositionBeans {
	public boolean ischeck;
	public String stock_name;
	public String price;
	public String prolost_rate;
	public String prolost;
	public String hold_cost;
	public String hold_num;
	public String hold_price;
	public String stock_code;
	public String able_num;
}
