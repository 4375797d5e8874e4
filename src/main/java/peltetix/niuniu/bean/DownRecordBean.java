/*
 * String-only record of a date, amount, state and bet_result value.
 */
package peltetix.niuniu.bean;

public class DownRecordBean {
	public String date;
	public String amount;
	public String state;
	public String bet_result;
}
