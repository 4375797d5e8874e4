package peltetix.niuniu.bean;

/**
 * 用户资金明细表bean
 */
public class USCashBean {

	/**
	 * Boxed Double, so it is null until set.
	 */
	public Double trainCash;// 入金额
	public String CashStatus;// 状态
	public String type;// 类别
	public String trainTime;

}
