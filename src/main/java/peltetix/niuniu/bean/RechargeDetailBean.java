/*
 * Recharge record that keeps its status as a private int code and exposes it only as a text label.
 */
package peltetix.niuniu.bean;

public class RechargeDetailBean {
	public static final int STATUS_NOT_SUCCESS = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_RECHARGE = 2;
	public String in_money;
	public String create_date;
	private int status;

	/**
	 * Returns the label for STATUS_NOT_SUCCESS, STATUS_SUCCESS or STATUS_RECHARGE; any other code,
	 * such as 3, returns an empty string. Example: after setStatus(1), the success label comes
	 * back.
	 */
	public String getStatus() {
		String result = "";
		switch (status) {
		case STATUS_NOT_SUCCESS:
			result = "不成功";
			break;
		case STATUS_SUCCESS:
			result = "成功";
			break;
		case STATUS_RECHARGE:
			result = "充值中";
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * No range check is made, so an out-of-range code is stored and only shows up as an empty
	 * label.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
