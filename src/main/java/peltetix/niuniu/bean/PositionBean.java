/*
 * StockBean subclass that adds holding figures, a selection flag and use_type; it inherits
 * Serializable, the market mapping and tickData.
 */
package peltetix.niuniu.bean;

public class PositionBean extends StockBean {

	public boolean ischeck;
	public String price;
	public String hold_price;
	public String hold_num;
	public String able_num;
	public String prolost;
	public String prolost_rate;
	public int use_type;
}
