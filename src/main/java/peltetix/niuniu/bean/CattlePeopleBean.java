/*
 * Holds a user's head image, name, total yield, favorite flag and favorite customer number.
 */
package peltetix.niuniu.bean;

public class CattlePeopleBean {

	public String image_head;
	public String is_favorite;
	public String user_name;
	public String total_yield;
	public String favorite_customer_no;
}
