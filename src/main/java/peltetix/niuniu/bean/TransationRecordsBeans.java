package peltetix.niuniu.bean;

/**
 * del_type is an int; the other trade values are Strings.
 */
public class TransationRecordsBeans {
	public boolean ischeck;
	public String stock_name;// 股票名称
	public String market;// 市场
	public String stock_code;// 股票代码
	public int del_type;// 交易类型
	public String del_buying_rate;// 成交价
	public String del_number;// 成交数量
	public String del_date;// 成交日期
	public String del_positions;// 成交后的仓位
}
