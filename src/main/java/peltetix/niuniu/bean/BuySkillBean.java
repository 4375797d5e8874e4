/*
 * Article item with id, image, title and public_time, all kept as strings.
 */
package peltetix.niuniu.bean;

public class BuySkillBean {
	public String id;
	public String image;
	public String title;
	public String public_time;
}
