package peltetix.niuniu.bean;

/**
 * Only direct is an int; volume, price and money are Strings.
 */
public class TransDeal {

	public String name;

	public int direct;// 买卖标志

	public String code;

	public String tradevol;// 成交量

	public String tradep;// 成交价

	public String trademoney;// 成交金额

	public String create_date;// 委托日期

}
