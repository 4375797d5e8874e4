/*
 * Message record with title, image, publish time and msg_id, plus a status string that starts as
 * "0".
 */
package peltetix.niuniu.bean;

public class MyInfoBean {
	public String title;
	public String image;
	public String public_time;
	public String status = "0";// 0表示未读，1表示已读
	public String msg_id;

}
